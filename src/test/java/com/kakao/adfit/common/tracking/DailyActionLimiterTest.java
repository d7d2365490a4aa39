/*
 * Tests a DailyActionLimiter whose clock is a lambda reading the mutable field now, so a test
 * moves time by adding DAY to now. The cases are: counts kept per unit and action pair and cleared
 * together; a day change that restarts counting and writes the old day's counts to a file; and a
 * corrupt stored value that is reported, after which the whole store is emptied. JUnit builds a
 * fresh instance for each test, so now and the limiter start over each time.
 */
package com.kakao.adfit.common.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** DailyActionLimiter: daily counts per ad unit and action, the hand-over of a finished day's log, failures. */
@RunWith(RobolectricTestRunner.class)
public class DailyActionLimiterTest {

	/**
	 * The starting time. The test expects the day it falls on to give the first log file the name
	 * adfit_actions_2024-03-10.log.
	 */
	static final long MARCH_10_NOON_KST = 1710039600000L;
	static final long DAY = 24 * 60 * 60 * 1000L;

	final Context context = RuntimeEnvironment.getApplication();
	long now = MARCH_10_NOON_KST;
	/**
	 * The lambda reads now at every call, not once at construction, so changing now later changes
	 * the limiter's view of the date.
	 */
	final DailyActionLimiter limiter = new DailyActionLimiter(context, () -> now);

	@Test
	public void countsPerUnitAndActionUntilCleared() {
		limiter.log("unit-1", "click");
		limiter.log("unit-1", "click");
		limiter.log("unit-1", "view");
		limiter.log("unit-2", "click");
		assertEquals(2, limiter.getCount("unit-1", "click"));
		assertEquals(1, limiter.getCount("unit-1", "view"));
		assertEquals(1, limiter.getCount("unit-2", "click"));
		assertEquals(0, limiter.getCount("unit-2", "view"));
		limiter.clear();
		assertEquals(0, limiter.getCount("unit-1", "click"));
		assertEquals(0, limiter.getCount("unit-2", "click"));
	}

	@Test
	public void aNewDayHandsTheOldLogToTheWriterAndCountsAfresh() throws Exception {
		limiter.log("unit-1", "click");
		limiter.log("unit-1", "click");
		limiter.log("unit-1", "view");
		now += DAY;
		// This first call after the date change already returns 0, so the day check runs on reads
		// as well as on logs.
		assertEquals(0, limiter.getCount("unit-1", "click"));
		limiter.log("unit-1", "click");
		File oldLog = new File(context.getFilesDir(), "adfit_actions_2024-03-10.log");
		// Each line has the form "unit/action count", one line per pair. The lines are sorted
		// because the test does not rely on the order the writer uses.
		assertEquals(List.of("unit-1/click 2", "unit-1/view 1"),
				Files.readAllLines(oldLog.toPath(), StandardCharsets.UTF_8).stream().sorted().collect(Collectors.toList()));
		assertEquals(1, limiter.getCount("unit-1", "click"));
		assertEquals(0, limiter.getCount("unit-1", "view"));
		// The new day's file does not exist yet; only the finished day has been written out.
		assertFalse(new File(context.getFilesDir(), "adfit_actions_2024-03-11.log").exists());
	}

	@Test
	public void aFailingStoreIsReportedAndTheCountsDropped() {
		limiter.log("unit-1", "click");
		limiter.log("unit-1", "click");
		SharedPreferences store = context.getSharedPreferences("adfit_actions", Context.MODE_PRIVATE);
		// A String is put in the limiter's own preferences file under a key in its "unit/action"
		// form, so the next log meets a ClassCastException when it reads the counts.
		store.edit().putString("unit-1/view", "broken").commit();
		limiter.log("unit-1", "click");
		assertTrue(ShadowLog.getLogsForTag("ErrorReporter").stream().anyMatch(l -> l.type == Log.ERROR && l.throwable instanceof ClassCastException));
		// After the failure every count is dropped, including the two earlier clicks and the
		// failing call's own click, and the store is left empty.
		assertEquals(0, limiter.getCount("unit-1", "click"));
		assertTrue(store.getAll().isEmpty());
		// The limiter keeps working afterwards and counts from zero again.
		limiter.log("unit-1", "click");
		assertEquals(1, limiter.getCount("unit-1", "click"));
	}
}
