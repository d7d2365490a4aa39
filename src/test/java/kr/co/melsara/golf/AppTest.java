package kr.co.melsara.golf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import kr.co.melsara.golf.func.MyProgressDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: the app's AsyncTasks run on real background threads and post their results to
 * the main looper, so waiting means idling the main looper until the screen shows the result.
 * Tests need the stand-in data server (stubs/GolfDataServer.java) running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Idles the main looper until done holds, for at most 15 s, and fails if it never does. */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Lets background work run for ms milliseconds of real time, idling the main looper. */
	public static void idle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return (T) Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The alert dialog showing now, or null. */
	public static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Whether a download's progress dialog is showing. */
	public static boolean downloading() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MyProgressDialog && d.isShowing());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shared preferences file as written to disk, which is what the app reads after a restart. */
	public static String onDisk(String prefs) {
		try {
			return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/" + prefs + ".xml").toPath()),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The main screen, on its first tab. */
	public static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
}
