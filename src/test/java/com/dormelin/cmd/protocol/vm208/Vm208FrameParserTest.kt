/*
 * Checks that the VM208 parser reads ASCII frames into scaled readings with a quality code, and
 * that a malformed frame is skipped without stopping the frames after it.
 */
package com.dormelin.cmd.protocol.vm208

import kotlin.test.Test
import kotlin.test.assertEquals

class Vm208FrameParserTest {

    /**
     * Each frame gets its own CR LF, and all of them go to one new parser in a single feed call.
     */
    private fun feed(vararg frames: String) =
        Vm208FrameParser().feed(frames.joinToString("") { "$it\r\n" }.toByteArray(Charsets.US_ASCII))

    private fun List<Vm208Reading>.values() = map { listOf(it.frequency, it.temperature, it.voltage, it.quality) }

    /**
     * The expected numbers are the frame's digits scaled, so 253 becomes 25.3 and 5000 becomes
     * 500.0.
     */
    private val good = "CT253E1234F5000SGA"
    private val goodValues = listOf(500.0, 25.3, 12.34, Vm208Quality.GOOD)

    @Test
    fun `parses scaled fields and quality of each frame`() {
        assertEquals(
            listOf(goodValues, listOf(499.0, 24.0, 11.8, Vm208Quality.FAIR)),
            feed(good, "CT240E1180F4990SQA").values(),
        )
    }

    @Test
    fun `a frame with a missing or non-numeric field is skipped and the next one parses`() {
        // The first frame has no E field, and the second has an E with no digits after it.
        assertEquals(listOf(goodValues), feed("CT253F5000SGA", "CT253EF5000SGA", good).values())
    }

    @Test
    fun `a frame without its C head or A tail is skipped`() {
        assertEquals(listOf(goodValues), feed("XT253E1234F5000SGA", "CT689I9204M6752FKH", good).values())
    }

    @Test
    fun `an unknown quality code gives UNKNOWN`() {
        // single() fails the test unless exactly one reading comes back.
        assertEquals(Vm208Quality.UNKNOWN, feed("CT253E1234F5000SXA").single().quality)
    }
}
