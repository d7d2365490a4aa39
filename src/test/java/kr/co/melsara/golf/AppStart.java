package kr.co.melsara.golf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
			Intent next = null;
			for (int i = 0; i < 300 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(act).getNextStartedActivity();
				if (next == null && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
					AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
					System.out.println("dialog: " + shadowOf(error).getMessage());
					error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				}
			}
			System.out.println(act.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
			act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			if (act instanceof PrivacyStatementActivity) {
				((android.widget.CheckBox) act.findViewById(R.id.cb_privacy)).setChecked(true);
				act.findViewById(R.id.ib_privacy_next).performClick();
			}
		}
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = act.getWindow().getDecorView();
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/app-start.png");
	}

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
