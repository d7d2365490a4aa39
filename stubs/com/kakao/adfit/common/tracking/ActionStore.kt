// Stand-in for the ad SDK's action store: counts per ad unit and action, kept in the app's
// SharedPreferences ("adfit_actions") with the day (yyyy-MM-dd, device time zone) they were
// counted on.
package com.kakao.adfit.common.tracking

import android.content.Context
import com.kakao.adfit.common.util.Clock
import java.text.SimpleDateFormat

class ActionLog(val date: String, val counts: Map<String, Int>)

class ActionStore(context: Context, private val clock: Clock) {

    private val prefs = context.getSharedPreferences("adfit_actions", Context.MODE_PRIVATE)

    private fun key(adUnitId: String, actionId: String) = "$adUnitId/$actionId"

    private fun today() = SimpleDateFormat("yyyy-MM-dd").format(clock.now())

    fun add(adUnitId: String, actionId: String) {
        val key = key(adUnitId, actionId)
        prefs.edit()
            .putString(DATE, prefs.getString(DATE, null) ?: today())
            .putInt(key, prefs.getInt(key, 0) + 1)
            .commit()
    }

    fun count(adUnitId: String, actionId: String): Int = prefs.getInt(key(adUnitId, actionId), 0)

    fun clear() {
        prefs.edit().clear().commit()
    }

    /** The stored counts with their day; an empty store counts as today's. */
    fun load(): ActionLog {
        val counts = prefs.all.filterKeys { it != DATE }.mapValues { it.value as Int }
        return ActionLog(prefs.getString(DATE, null) ?: today(), counts)
    }

    private companion object {
        const val DATE = "date"
    }
}
