/*
 * Bytes passed to feed pile up in one shared queue, and each call cuts off everything up to the
 * first CR LF as a frame, parses it, and repeats until no CR LF remains, so a partial frame waits
 * for later feeds. parseFrame accepts a frame only with a 'C' first byte and 'A' just before CR
 * LF, then reads the F, T and E digit runs and the character after S. A missing field drops only
 * that frame. reset discards pending bytes.
 */
package com.dormelin.cmd.protocol.vm208

/**
 * 流式解析 VM208 ASCII 格式数据。
 *
 * 帧格式:
 *   以 'C' (0x43) 开头,以 'A' (0x41) + CR LF (0x0D 0x0A) 结尾。
 *   字段形如: T<int>, E<int>, F<int>, S<quality>
 *   - 温度 = T / 10.0
 *   - 电压 = E / 100.0
 *   - 频率 = F / 10.0
 *   - 质量 S: 'G'=Good, 'Q'=Fair, 'N'=None, 其他=Unknown
 *
 * 容错: 找不到 C 头 / A 尾时静默丢弃; 缺字段时该帧跳过但继续解析后续帧.
 */
class Vm208FrameParser {

    private val buffer = ArrayDeque<Byte>()

    fun feed(data: ByteArray): List<Vm208Reading> {
        for (b in data) buffer.addLast(b)
        val readings = mutableListOf<Vm208Reading>()
        while (true) {
            val frame = nextFrame() ?: break
            parseFrame(frame)?.let { readings += it }
        }
        return readings
    }

    fun reset() = buffer.clear()

    private fun nextFrame(): List<Byte>? {
        var crlfIndex = -1
        // With fewer than two buffered bytes the range is empty and no frame is found.
        for (i in 0 until buffer.size - 1) {
            if (buffer[i] == CR && buffer[i + 1] == LF) {
                crlfIndex = i
                break
            }
        }
        if (crlfIndex == -1) return null
        val frameLength = crlfIndex + 2
        val frame = ArrayList<Byte>(frameLength)
        // Bytes before the first CR LF, including stray ones, all go into this frame, so they
        // leave the buffer and are rejected by parseFrame.
        repeat(frameLength) { frame += buffer.removeFirst() }
        return frame
    }

    private fun parseFrame(frame: List<Byte>): Vm208Reading? {
        if (frame.size < MIN_FRAME_LENGTH) return null
        if (frame[0] != HEADER_CC) return null
        // Index size - 3 is the byte just before CR LF.
        if (frame[frame.size - 3] != TAIL_AA) return null // 末尾 3 字节 = 'A' CR LF

        val text = String(frame.toByteArray(), Charsets.US_ASCII)
        // Example: "F1234" gives 1234 / 10.0 = 123.4.
        val frequency = fieldOf(text, FIELD_FREQUENCY)?.let { it / SCALE_FREQUENCY } ?: return null
        val temperature = fieldOf(text, FIELD_TEMPERATURE)?.let { it / SCALE_TEMPERATURE } ?: return null
        val voltage = fieldOf(text, FIELD_VOLTAGE)?.let { it / SCALE_VOLTAGE } ?: return null
        val qualityCode = qualityCodeOf(text) ?: return null
        return Vm208Reading(
            frequency = frequency,
            temperature = temperature,
            voltage = voltage,
            quality = Vm208Quality.fromCode(qualityCode),
            receivedAtMillis = System.currentTimeMillis(),
        )
    }

    private fun fieldOf(text: String, field: Char): Double? {
        return fieldRaw(text, field)?.toDoubleOrNull()
    }

    private fun fieldRaw(text: String, field: Char): String? {
        // Only the first occurrence of the letter is used.
        val start = text.indexOf(field)
        if (start < 0) return null
        var end = start + 1
        // Only digits count, so a sign or decimal point ends the run; "T253A" yields "253".
        while (end < text.length && text[end].isDigit()) end++
        return if (end == start + 1) null else text.substring(start + 1, end)
    }

    private fun qualityCodeOf(text: String): Char? {
        val idx = text.indexOf(FIELD_QUALITY)
        if (idx < 0 || idx + 1 >= text.length) return null
        return text[idx + 1]
    }

    companion object {
        const val MIN_FRAME_LENGTH = 9 // 仅作长度下限
        val HEADER_CC: Byte = 0x43
        val TAIL_AA: Byte = 0x41

        private const val FIELD_TEMPERATURE = 'T'
        private const val FIELD_VOLTAGE = 'E'
        private const val FIELD_FREQUENCY = 'F'
        private const val FIELD_QUALITY = 'S'

        private const val SCALE_TEMPERATURE = 10.0
        private const val SCALE_VOLTAGE = 100.0
        private const val SCALE_FREQUENCY = 10.0

        private const val CR: Byte = 0x0D
        private const val LF: Byte = 0x0A
    }
}
