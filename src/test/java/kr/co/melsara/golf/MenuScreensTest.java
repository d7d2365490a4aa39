/*
 * Walks the five screens that the main screen's menu opens. Each one is reached by tapping the
 * menu button and picking a list item, and each check ends by confirming that the screen's close
 * button finishes it. The helpers are static so other tests can reuse them: openMenu reaches a
 * screen, id looks up ids built from strings, network sets what the connectivity service reports,
 * assertPlays checks the next video start, and closes checks a close button. The clinic rows
 * toggle their bodies, the technique screen plays videos depending on connectivity, and program
 * info leads on to the privacy statement.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import kr.co.melsara.golf.func.CTextView;
import kr.co.melsara.golf.menu.Menu01_GolfClinicActivity;
import kr.co.melsara.golf.menu.Menu02_WeatherGolfTechnicActivity;
import kr.co.melsara.golf.menu.Menu03_GolfIndexInfoActivity;
import kr.co.melsara.golf.menu.Menu05_AboutActivity;
import kr.co.melsara.golf.menu.Menu06_ProgramInfoActivity;
import kr.co.melsara.golf.menu.PrivacyStatementInfoActivity;
import kr.co.melsara.golf.menu.ViewVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen's menu screens: golf clinic, weather golf technique videos, golf index, about, program info. */
public class MenuScreensTest extends AppTest {

	@Test
	public void menuScreens() {
		MainActivity main = startMain();
		// The menus are opened only after the main screen's start downloads have ended.
		idleUntil(() -> !downloading());

		Menu01_GolfClinicActivity clinic = openMenu(main, 0);
		// Row ids are built as "..._row0" plus the number, so this form only reaches one-digit
		// rows; each body starts hidden and each header tap flips it.
		for (int row = 1; row <= 7; row++) {
			View header = clinic.findViewById(id(clinic, "menu01_golfclinic_row0" + row));
			View body = clinic.findViewById(id(clinic, "menu01_golfclinic_row0" + row + "_sub"));
			assertEquals(View.GONE, body.getVisibility());
			header.performClick();
			assertEquals("row " + row, View.VISIBLE, body.getVisibility());
			header.performClick();
			assertEquals("row " + row, View.GONE, body.getVisibility());
		}
		closes(clinic, R.id.menu01_cancel_btn);

		Menu02_WeatherGolfTechnicActivity technic = openMenu(main, 1);
		// With Wi-Fi reported connected, each of rows 1 to 5 starts the video player at once, with
		// the clip numbered like its row.
		network(technic, ConnectivityManager.TYPE_WIFI, true);
		for (int row = 1; row <= 5; row++) {
			technic.findViewById(id(technic, "menu02_weathergolftechnic_row0" + row)).performClick();
			assertPlays(technic, "http://data.golfcast.example/GOLF/mov/tech" + row + ".mp4");
		}
		// With Wi-Fi reported disconnected, the tap starts nothing and first asks with
		// ConnectMobileMsg; that dialog's positive button then plays clip 2.
		network(technic, ConnectivityManager.TYPE_WIFI, false);
		technic.findViewById(R.id.menu02_weathergolftechnic_row02).performClick();
		assertNull(shadowOf(technic).getNextStartedActivity());
		assertEquals(technic.getString(R.string.ConnectMobileMsg), shadowOf(alert()).getMessage().toString());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertPlays(technic, "http://data.golfcast.example/GOLF/mov/tech2.mp4");
		// With the mobile network also reported disconnected, the tap starts nothing and shows the
		// no-connection message instead.
		network(technic, ConnectivityManager.TYPE_MOBILE, false);
		technic.findViewById(R.id.menu02_weathergolftechnic_row03).performClick();
		assertNull(shadowOf(technic).getNextStartedActivity());
		assertEquals("인터넷에 연결되어 있지 않습니다. (81)", shadowOf(alert()).getMessage().toString());
		closes(technic, R.id.menu02_cancel_btn);

		Menu03_GolfIndexInfoActivity golfIndex = openMenu(main, 2);
		closes(golfIndex, R.id.menu03_cancel_btn);

		Menu05_AboutActivity about = openMenu(main, 3);
		assertTrue(((CTextView) about.findViewById(R.id.tv_con_info)).getText().toString().startsWith("골프날씨는 골프장의 현재 날씨와 골프 예보를"));
		assertTrue(((CTextView) about.findViewById(R.id.tv_ser_info)).getText().toString().startsWith("현재날씨: 골프장의 지금 날씨와"));
		closes(about, R.id.menu05_cancel_btn);

		Menu06_ProgramInfoActivity info = openMenu(main, 4);
		assertEquals("2.0.9", ((TextView) info.findViewById(R.id.menu06_programinfo_ver_tv)).getText().toString());
		// The privacy statement opened from program info must be closed first, then program info
		// itself.
		info.findViewById(R.id.rlayout_privacy_statement).performClick();
		PrivacyStatementInfoActivity privacy = follow(info);
		assertTrue(((TextView) privacy.findViewById(R.id.privacy_info_tv)).getText().toString().startsWith("골프날씨 개인정보 처리방침\n\n1. 저장하는 정보"));
		closes(privacy, R.id.privacy_info_cancel_btn);
		closes(info, R.id.menu06_cancel_btn);
	}

	/**
	 * Taps the menu button and picks the list item at index item: 0 clinic, 1 technique, 2 golf
	 * index, 3 about, 4 program info, as used above. The caller's variable type fixes T.
	 */
	static <T extends Activity> T openMenu(MainActivity main, int item) {
		main.findViewById(R.id.main_menu_btn).performClick();
		shadowOf(alert()).clickOnItem(item);
		return follow(main);
	}

	/**
	 * getIdentifier returns 0 when no id has that name.
	 */
	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * Replaces the info for one network type only; the detailed state and the state follow
	 * connected together, with subtype 0 and the network marked available.
	 */
	static void network(Activity activity, int type, boolean connected) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls check successive
	 * starts; if nothing was started it returns null and the next line fails.
	 */
	static void assertPlays(Activity from, String url) {
		Intent video = shadowOf(from).getNextStartedActivity();
		assertEquals(ViewVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(url, video.getStringExtra("VIDEO_URL"));
	}

	/**
	 * isFinishing shows that the tap called finish, without driving the screen through its
	 * shutdown.
	 */
	static void closes(Activity screen, int closeButton) {
		screen.findViewById(closeButton).performClick();
		assertTrue(screen.isFinishing());
	}
}
