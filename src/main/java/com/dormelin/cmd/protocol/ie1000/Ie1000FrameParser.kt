package com.dormelin.cmd.protocol.ie1000

/**
 * 流式解析 IE1000 的二进制数据。
 *
 * 帧结构: `[0x59][压力 4B LE float][0x54][温度 4B LE float][0x0D][0x0A]` (12B)
 *
 * 内部按 `\r\n` 定位帧边界，
 * 跳过无 `0x59`...`0x54` 头的错位帧。
 */
class Ie1000FrameParser {

    private val buffer = ArrayDeque<Byte>()

    fun feed(data: ByteArray): List<Ie1000Reading> {
        for (b in data) buffer.addLast(b)
        val readings = mutableListOf<Ie1000Reading>()
        while (true) {
            val frame = nextFrame() ?: break
            parseFrame(frame)?.let { readings += it }
        }
        return readings
    }

    fun reset() = buffer.clear()

    /**
     * 从缓冲区取出一个完整帧 (含 `\r\n`)。
     */
    private fun nextFrame(): List<Byte>? {
        var crlfIndex = -1
        // An empty or one-byte buffer gives an empty range, so this returns null and the bytes
        // wait for the next feed.
        for (i in 0 until buffer.size - 1) {
            if (buffer[i] == CR && buffer[i + 1] == LF) {
                crlfIndex = i
                break
            }
        }
        // A frame that starts with its pressure header ends at its own CR LF, even when its float
        // bytes hold 0D 0A, so it waits for all FRAME_LENGTH bytes.
        if (buffer.firstOrNull() == HEADER_PRESSURE) {
            if (buffer.size < FRAME_LENGTH) return null
            if (buffer[FRAME_LENGTH - 2] == CR && buffer[FRAME_LENGTH - 1] == LF) crlfIndex = FRAME_LENGTH - 2
        }
        if (crlfIndex == -1) return null

        // 含 \r\n 共 crlfIndex + 2 个字节
        val frameLength = crlfIndex + 2
        val frame = ArrayList<Byte>(frameLength)
        // Every byte before the chosen CR LF goes into this frame, so leading misaligned bytes are
        // removed here and then rejected by parseFrame.
        repeat(frameLength) { frame += buffer.removeFirst() }
        return frame
    }

    private fun parseFrame(frame: List<Byte>): Ie1000Reading? {
        if (frame.size != FRAME_LENGTH) return null
        if (frame[0] != HEADER_PRESSURE || frame[5] != HEADER_TEMPERATURE) return null
        // Little-endian: bytes 00 00 80 3F give bits 0x3F800000, which is 1.0f.
        val pressure = java.lang.Float.intBitsToFloat(frame.leIntAt(1))
        val temperature = java.lang.Float.intBitsToFloat(frame.leIntAt(6))
        return Ie1000Reading(
            pressure = pressure,
            temperature = temperature,
            receivedAtMillis = System.currentTimeMillis(),
        )
    }

    /**
     * Masking with 0xFF stops sign extension; without it byte 0x80 would become 0xFFFFFF80 and
     * overwrite the higher bytes.
     */
    private fun List<Byte>.leIntAt(offset: Int): Int =
        (this[offset].toInt() and 0xFF) or
            ((this[offset + 1].toInt() and 0xFF) shl 8) or
            ((this[offset + 2].toInt() and 0xFF) shl 16) or
            ((this[offset + 3].toInt() and 0xFF) shl 24)

    companion object {
        const val FRAME_LENGTH = 12
        val HEADER_PRESSURE: Byte = 0x59
        val HEADER_TEMPERATURE: Byte = 0x54
        private const val CR: Byte = 0x0D
        private const val LF: Byte = 0x0A
    }
}
