/*
 * Checks that the IE1000 parser turns raw bytes into pressure and temperature readings and keeps
 * partial input between feed calls. Each test builds 12-byte frames, feeds them to a fresh parser
 * and compares the (pressure, temperature) pairs that come back.
 */
package com.dormelin.cmd.protocol.ie1000

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class Ie1000FrameParserTest {

    /**
     * Int.toByte keeps the low 8 bits, so values such as 0xC0 become negative bytes without a cast
     * at each call site.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** Pressure 1.0f (00 00 80 3F), temperature -2.5f (00 00 20 C0). */
    private val frameA = bytes(0x59, 0x00, 0x00, 0x80, 0x3F, 0x54, 0x00, 0x00, 0x20, 0xC0, 0x0D, 0x0A)

    /** Pressure 2.0f (00 00 00 40), temperature 0.5f (00 00 00 3F). */
    private val frameB = bytes(0x59, 0x00, 0x00, 0x00, 0x40, 0x54, 0x00, 0x00, 0x00, 0x3F, 0x0D, 0x0A)

    /**
     * Pairs of floats let assertEquals compare both values of every reading exactly and in order.
     */
    private fun List<Ie1000Reading>.values() = map { it.pressure to it.temperature }

    @Test
    fun `parses every whole frame of a feed as little-endian floats`() {
        val readings = Ie1000FrameParser().feed(frameA + frameB)
        assertEquals(listOf(1.0f to -2.5f, 2.0f to 0.5f), readings.values())
    }

    @Test
    fun `a frame split over two feeds waits for its second part`() {
        val parser = Ie1000FrameParser()
        // Seven bytes end inside the temperature float, so nothing comes out until the last five
        // bytes arrive.
        assertTrue(parser.feed(frameA.copyOfRange(0, 7)).isEmpty())
        assertEquals(listOf(1.0f to -2.5f), parser.feed(frameA.copyOfRange(7, 12)).values())
    }

    @Test
    fun `stray bytes before CR LF drop that chunk and the next frame parses`() {
        // The two stray bytes shift frameA off its start, so the test expects everything up to
        // frameA's CR LF to be dropped and only frameB to be read.
        val readings = Ie1000FrameParser().feed(bytes(0x01, 0x02) + frameA + frameB)
        assertEquals(listOf(2.0f to 0.5f), readings.values())
    }

    @Test
    fun `0D 0A inside a float does not cut the frame, whole or split after it`() {
        // Pressure 34.513f is 50 0D 0A 42 little-endian.
        val frame = bytes(0x59, 0x50, 0x0D, 0x0A, 0x42, 0x54, 0x00, 0x00, 0x00, 0x3F, 0x0D, 0x0A)
        assertEquals(listOf(34.513f to 0.5f), Ie1000FrameParser().feed(frame).values())
        val parser = Ie1000FrameParser()
        // The cut falls just after the embedded 0D 0A, while only four of twelve bytes are
        // buffered.
        assertTrue(parser.feed(frame.copyOfRange(0, 4)).isEmpty())
        assertEquals(listOf(34.513f to 0.5f), parser.feed(frame.copyOfRange(4, 12)).values())
    }

    @Test
    fun `reset drops a buffered half frame`() {
        val parser = Ie1000FrameParser()
        parser.feed(frameA.copyOfRange(0, 5))
        parser.reset()
        // The five leftover bytes of frameA must not join frameB, or the reading would not be 2.0f
        // and 0.5f.
        assertEquals(listOf(2.0f to 0.5f), parser.feed(frameB).values())
    }
}
