// Stand-in for the ad SDK's log upload: a finished day's log is written, one "adUnit/action count"
// line each, to the app's files folder as adfit_actions_<yyyy-MM-dd>.log. Nothing is sent anywhere.
package com.kakao.adfit.common.tracking

import android.content.Context
import java.io.File

class ActionLogWriter(private val context: Context) {

    fun write(log: ActionLog) {
        File(context.filesDir, "adfit_actions_${log.date}.log")
            .writeText(log.counts.entries.joinToString("") { "${it.key} ${it.value}\n" })
    }
}
