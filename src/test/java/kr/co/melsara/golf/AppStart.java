/*
 * Follows the app's start-up chain from MainIntroActivity until a MainActivity is running. Each
 * step waits until an activity has been started or an alert is showing, presses the alert's
 * neutral button, and then starts the next activity with AppTest.follow. On the privacy screen the
 * test ticks the box and presses next. It then prints every visible, non-empty text on the main
 * screen and saves a PNG, which needs the NATIVE graphics mode to draw real pixels.
 */
package kr.co.melsara.golf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app as Android would and prints what the main screen shows.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity act = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		while (!(act instanceof MainActivity)) {
			// act is reassigned in the loop, so the lambdas capture this final copy instead.
			final Activity from = act;
			AppTest.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null || AppTest.alert() != null);
			if (AppTest.alert() != null) {
				System.out.println("dialog: " + shadowOf(AppTest.alert()).getMessage());
				AppTest.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				// After the dialog is dismissed, the test waits again for the next activity. If
				// none follows, idleUntil fails after its 15-second limit.
				AppTest.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
			}
			act = AppTest.follow(from);
			System.out.println(from.getClass().getSimpleName() + " -> " + act.getClass().getSimpleName());
			if (act instanceof PrivacyStatementActivity) {
				((CheckBox) act.findViewById(R.id.cb_privacy)).setChecked(true);
				act.findViewById(R.id.ib_privacy_next).performClick();
			}
		}
		// Two seconds of real time let the main screen's background downloads post their results
		// before the view tree is read.
		AppTest.idle(2000);
		View root = act.getWindow().getDecorView();
		print(root);
		// The bitmap matches the decor view's measured size, which is only non-zero because
		// setup() has already laid out the activity.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/app-start.png");
	}

	/**
	 * Walks the view tree depth-first and prints each shown TextView that has text. Views with an
	 * id are prefixed with their resource entry name, and views with no id print their text alone.
	 */
	static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println((v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ") + ((TextView) v).getText());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				print(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
	}
}
