/*
 * Checks that an excitation command puts its 16-bit value big-endian between fixed bytes and that
 * values outside the unsigned 16-bit range are refused.
 */
package com.dormelin.cmd.protocol.vm208

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertFailsWith

class Vm208ExcitationEncodeTest {

    @Test
    fun `encodes the value big-endian between the fixed bytes`() {
        // 1000 is 0x03E8, so the high byte 03 comes before E8.
        assertContentEquals(
            byteArrayOf(0x0F, 0x0F, 0x06, 0x0A, 0x03, 0xE8.toByte(), 0x0D, 0x0A),
            Vm208CommandEncoder.encodeExcitation(1000),
        )
    }

    @Test
    fun `a value outside 0 to 65535 throws`() {
        // -1 and 65536 are the first values just outside the range on each side.
        assertFailsWith<IllegalArgumentException> { Vm208CommandEncoder.encodeExcitation(-1) }
        assertFailsWith<IllegalArgumentException> { Vm208CommandEncoder.encodeExcitation(65536) }
    }
}
