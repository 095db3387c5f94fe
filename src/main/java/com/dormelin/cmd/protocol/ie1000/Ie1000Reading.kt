package com.dormelin.cmd.protocol.ie1000

/**
 * 一次有效的 IE1000 采样快照。
 *
 * @property pressure 压力值，四字节 float 小端。
 * @property temperature 温度，四字节 float 小端。
 * @property receivedAtMillis 帧被接收的本地时间戳。
 */
data class Ie1000Reading(
    val pressure: Float,
    val temperature: Float,
    val receivedAtMillis: Long,
)
