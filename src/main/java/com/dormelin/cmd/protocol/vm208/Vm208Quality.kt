package com.dormelin.cmd.protocol.vm208

/** VM208 信号质量。来源: 帧中 ASCII 字段 `S<char>`. */
enum class Vm208Quality(val code: Char) {
    GOOD('G'),       // Good
    FAIR('Q'),       // Fair
    NONE('N'),       // None
    UNKNOWN('?');    // 未知质量码兜底

    companion object {
        /**
         * Unlisted codes fall back to UNKNOWN, so '?' and any other character give the same
         * result.
         */
        fun fromCode(code: Char): Vm208Quality =
            values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
