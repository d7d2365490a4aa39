// Stand-in for the ad SDK's error reporting service: it only logs the throwable.
package com.kakao.adfit.common.report

import android.util.Log

class ErrorReporter private constructor() {

    fun report(throwable: Throwable) {
        Log.e("ErrorReporter", "reported", throwable)
    }

    companion object {
        val instance = ErrorReporter()
    }
}
