package com.dormelin.cmd.protocol.vm208

/**
 * VM208 电极控制指令编码。
 *
 * 当前实现的指令 (8 字节):
 *   | 0x0F | 0x0F | 0x06 | 0x0A | value_hi | value_lo | 0x0D | 0x0A |
 *
 * 功能对应(指令字节 [0x0F][0x0F]):
 *   [0x06] -> 设置激励值(16 位无符号整数)
 */
object Vm208CommandEncoder {

    /**
     * 编码 "设置激励值" 指令。
     *
     * @param excitation 激励值,必须能装进 unsigned 16 位, 即 [0, 65535].
     */
    fun encodeExcitation(excitation: Int): ByteArray {
        // Out-of-range values throw IllegalArgumentException instead of being truncated to 16
        // bits.
        require(excitation in 0..0xFFFF) {
            "激励值超出 16 位范围: $excitation"
        }
        // The value is big-endian: 1000 = 0x03E8 gives value_hi 0x03, value_lo 0xE8.
        return byteArrayOf(
            0x0F, 0x0F, 0x06, 0x0A,
            ((excitation shr 8) and 0xFF).toByte(),
            (excitation and 0xFF).toByte(),
            0x0D, 0x0A,
        )
    }

    /**
     * 解析激励值的 8 字节 ACK: `0x0F 0x0F 0x06 0x0A hi lo 0x0D 0x0A`.
     * 返回解析出的 16 位值,失败返回 null.
     */
    fun decodeExcitationAck(frame: ByteArray): Int? {
        if (frame.size != COMMAND_LENGTH) return null
        if (frame[0] != 0x0F.toByte() || frame[1] != 0x0F.toByte()) return null
        if (frame[2] != 0x06.toByte() || frame[3] != 0x0A.toByte()) return null
        if (frame[6] != 0x0D.toByte() || frame[7] != 0x0A.toByte()) return null
        // Masking keeps bytes above 0x7F positive, so the result is always in 0..65535.
        val hi = frame[4].toInt() and 0xFF
        val lo = frame[5].toInt() and 0xFF
        return (hi shl 8) or lo
    }

    const val COMMAND_LENGTH = 8
}
