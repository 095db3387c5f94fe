package com.dormelin.cmd.protocol.vm208

/**
 * 一次 VM208 采样快照。
 *
 * 帧格式:
 *   以 'C' 开头, 'A' + \r\n 结尾, 中间含字段 T<int>、E<int>、F<int>、S<char>
 *   - T: 温度 (实测值 ÷ 10)
 *   - E: 电压 (实测值 ÷ 100)
 *   - F: 频率 (实测值 ÷ 10)
 *   - S: 质量码 (详见 [Vm208Quality])
 */
data class Vm208Reading(
    val frequency: Double,
    val temperature: Double,
    val voltage: Double,
    val quality: Vm208Quality,
    val receivedAtMillis: Long,
)
