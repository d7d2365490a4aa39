/*
 * Keeps per-day counts of actions for each ad unit and action id in ActionStore. Each log call
 * first checks the stored day, passing an older log to ActionLogWriter and clearing it before
 * adding.
 */
package com.kakao.adfit.common.tracking

import android.content.Context
import com.kakao.adfit.common.report.ErrorReporter
import com.kakao.adfit.common.util.Clock
import java.text.SimpleDateFormat

class DailyActionLimiter(
    val context: Context,
    private val clock: Clock = Clock.Default.get()
) {

    private val store = ActionStore(context, clock)

    fun log(adUnitId: String, actionId: String) {
        runCatching {
            // Runs before add so a new day's first action starts a fresh log instead of joining
            // the old one.
            resetIfStale()
            store.add(adUnitId, actionId)
        }.onFailure {
            ErrorReporter.instance.report(it)
            // After a failure the stored log is discarded.
            store.clear()
        }
    }

    fun getCount(adUnitId: String, actionId: String): Int {
        // Reads without resetting, so a stale log counts as 0 until the next log call clears it.
        return if (isToday(store.load().date)) store.count(adUnitId, actionId) else 0
    }

    fun clear() {
        runCatching {
            store.clear()
        }
    }

    // Hands a log from an earlier day to the writer, then starts a fresh one.
    private fun resetIfStale() {
        val log = store.load()
        if (!isToday(log.date)) {
            ActionLogWriter(context).write(log)
            clear()
        }
    }

    private fun isToday(date: String): Boolean {
        // Formats the clock's current time as a year-month-day string in the default time zone and
        // compares it with the stored date text.
        return SimpleDateFormat("yyyy-MM-dd").format(clock.now()) == date
    }

}
