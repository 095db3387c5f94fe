package com.dormelin.cmd.protocol.example

import com.dormelin.cmd.protocol.ie1000.Ie1000FrameParser
import com.dormelin.cmd.protocol.vm208.Vm208CommandEncoder
import com.dormelin.cmd.protocol.vm208.Vm208FrameParser
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Builds one IE1000 frame: `59 p p p p 54 t t t t 0D 0A`, floats little-endian. */
private fun ie1000Frame(pressure: Float, temperature: Float): ByteArray =
    ByteBuffer.allocate(Ie1000FrameParser.FRAME_LENGTH).order(ByteOrder.LITTLE_ENDIAN)
        .put(Ie1000FrameParser.HEADER_PRESSURE).putFloat(pressure)
        .put(Ie1000FrameParser.HEADER_TEMPERATURE).putFloat(temperature)
        .put(0x0D).put(0x0A)
        .array()

/** Feeds a couple of frames of each protocol to the parsers, then round-trips an excitation command. */
fun main() {
    val ie1000 = Ie1000FrameParser()
    ie1000.feed(ie1000Frame(101.325f, 21.5f) + ie1000Frame(99.8f, 22.0f)).forEach(::println)

    val vm208 = Vm208FrameParser()
    vm208.feed("CT253E1234F5000SGA\r\nCT240E1180F4990SQA\r\n".toByteArray(Charsets.US_ASCII))
        .forEach(::println)

    val command = Vm208CommandEncoder.encodeExcitation(1000)
    println("excitation 1000 -> " + command.joinToString(" ") { "%02X".format(it) })
    println("ACK decoded: " + Vm208CommandEncoder.decodeExcitationAck(command))
}
