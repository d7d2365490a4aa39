// Stand-in for the ad SDK's clock (not served by any registry): the system clock, or another
// one handed to DailyActionLimiter.
package com.kakao.adfit.common.util

interface Clock {
    /** Milliseconds since the epoch, as SimpleDateFormat.format takes them. */
    fun now(): Long

    object Default {
        fun get(): Clock = object : Clock {
            override fun now(): Long = System.currentTimeMillis()
        }
    }
}
