/*
 * Checks that decoding an excitation acknowledgement reads its two middle bytes as an unsigned
 * value and rejects frames whose length or fixed bytes differ.
 */
package com.dormelin.cmd.protocol.vm208

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class Vm208ExcitationAckTest {

    private val ack = byteArrayOf(0x0F, 0x0F, 0x06, 0x0A, 0xFF.toByte(), 0xFE.toByte(), 0x0D, 0x0A)

    @Test
    fun `decodes the 16-bit value as unsigned`() {
        // FF FE read as one unsigned 16-bit value is 0xFFFE, which is 65534 and not a negative
        // short.
        assertEquals(65534, Vm208CommandEncoder.decodeExcitationAck(ack))
    }

    @Test
    fun `a frame of the wrong length gives null`() {
        assertNull(Vm208CommandEncoder.decodeExcitationAck(ack.copyOf(7)))
        assertNull(Vm208CommandEncoder.decodeExcitationAck(ack.copyOf(9)))
    }

    @Test
    fun `a wrong fixed byte gives null`() {
        // Only the fixed positions are listed; indices 4 and 5 hold the value and may be anything.
        for (index in listOf(0, 1, 2, 3, 6, 7)) {
            val frame = ack.copyOf().also { it[index] = 0x00 }
            assertNull(Vm208CommandEncoder.decodeExcitationAck(frame), "fixed byte $index")
        }
    }
}
