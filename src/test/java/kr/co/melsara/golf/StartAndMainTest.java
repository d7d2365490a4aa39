/*
 * Covers the path from the launcher screen through consent to the main screen, the main screen's
 * tabs and course choice, and two menu entries that open screens outside the main flow. Downloads
 * are detected by counting the progress dialogs shown so far, which tells a tap that downloads
 * apart from one that reuses stored data. SharedPreferences flags for consent, per-tab page state
 * and area index steer each start, and the helpers set them before an activity is built. Several
 * helpers are public or package-visible because the score board and weather caddy tests call them.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.melsara.golf.func.MyProgressDialog;
import kr.co.melsara.golf.func.SharedData;
import kr.co.melsara.golf.tab1_currentweather.CurrentWeatherFragment;
import kr.co.melsara.golf.tab1_currentweather.Tab01Data;
import kr.co.melsara.golf.tab2_golfforecast.GolfForecastFragment;
import kr.co.melsara.golf.tab3_weathercaddy.WeatherCaddyFragment;
import kr.co.melsara.golf.tab4_scoreboard.ScoreBoardFragment;
import kr.co.melsara.golf.tab5_golfinfo.GolfInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 (start), 2 (main screen), 12 (sister apps) and 13 (weather web pages), and the start's failed downloads. */
public class StartAndMainTest extends AppTest {

	public static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Starts the app from its launcher, consent given, and follows it to the main screen. */
	public static MainActivity startFromIntro() {
		// With FIRST set, the intro goes straight to the main screen instead of the privacy
		// statement, as the first test shows by contrast.
		prefs("KWEATHERGOLFDATA").edit().putBoolean("FIRST", true).commit();
		Activity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		idleUntil(intro::isFinishing);
		return follow(intro);
	}

	/** The main screen with tab 0 marked as downloaded, so it starts no download. */
	static MainActivity quietMain() {
		prefs("KWEATHERGOLFDATA").edit().putBoolean("PAGESTATE0", true).commit();
		return startMain();
	}

	static long progressShown() {
		// Shown dialogs stay in this list after they are dismissed, so within a test the count
		// only grows.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyProgressDialog).count();
	}

	/** Taps a view and tells whether that started a download (shown by its progress dialog), once the download ends. */
	static boolean tapDownloads(View v) {
		// Comparing the counts before and after catches a progress dialog that was shown and
		// already closed by the time the wait ends.
		long before = progressShown();
		v.performClick();
		idle(0);
		idleUntil(() -> !downloading());
		return progressShown() > before;
	}

	/**
	 * Tab indices into TAB_IDS: 0 current weather, 1 golf forecast, 2 weather caddy, 3 score
	 * board, 4 golf info, as the fragment check in the tab test confirms.
	 */
	static boolean showTab(MainActivity main, int tab) {
		return tapDownloads(main.findViewById(MainActivity.TAB_IDS[tab]));
	}

	/**
	 * Names of the course rows inflated on the current-weather tab, from top to bottom.
	 */
	public static List<String> courseRows(Activity main) {
		LinearLayout rows = main.findViewById(R.id.currentweather_course_inflatelayout);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.currentweather_holeweather_item_name_tv)).getText().toString());
		}
		return names;
	}

	/**
	 * Two list dialogs in turn: the first picks the region, and the second, the newer dialog,
	 * picks the club within it.
	 */
	public static void chooseCourse(MainActivity main, int region, int course) {
		main.findViewById(R.id.main_course_btn).performClick();
		shadowOf(alert()).clickOnItem(region);
		shadowOf(alert()).clickOnItem(course);
		idle(0);
	}

	@Test
	public void firstStartAsksConsentOnceThenOpensMain() {
		// No FIRST flag is set here, so after its downloads the intro leads to the privacy
		// statement.
		Activity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		idleUntil(intro::isFinishing);
		// Each start download must have left data behind: current weather, the unconditional-ad
		// setting, the header set and the club list file.
		Tab01Data current = new Tab01Data(intro);
		assertNotEquals("-", current.ReadNowData());
		assertNotEquals("-", current.ReadSharedPrefString("AD_UNCONDITIONAL"));
		assertFalse(new MainData(intro).getHeaderSet().isEmpty());
		assertTrue(intro.getFileStreamPath("GOLFLIST.xml").exists());

		PrivacyStatementActivity privacy = follow(intro);
		ImageButton next = privacy.findViewById(R.id.ib_privacy_next);
		// Next stays disabled until the consent box is checked; pressing it stores consent, which
		// ReadFirstApp then reports.
		assertFalse(next.isEnabled());
		((CheckBox) privacy.findViewById(R.id.cb_privacy)).setChecked(true);
		assertTrue(next.isEnabled());
		next.performClick();
		assertTrue(new SharedData(privacy).ReadFirstApp());
		assertTrue(follow(privacy) instanceof MainActivity);

		// Back on the intro while it loads (e.g. from Home): a second download, and still one main screen.
		Activity again = Robolectric.buildActivity(MainIntroActivity.class).setup().pause().resume().get();
		idleUntil(again::isFinishing);
		idle(1000);
		assertTrue(follow(again) instanceof MainActivity);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void failedStartDownloadsStillGoOn() {
		// With AREAINDEX set to 99 a start download fails, so the intro shows FailErrorMsg and
		// starts nothing until the neutral button is pressed; then it goes on.
		prefs("KWEATHERGOLFDATA").edit().putInt("AREAINDEX", 99).commit();
		Activity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		idleUntil(() -> alert() != null);
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith(intro.getString(R.string.FailErrorMsg)));
		assertNull(shadowOf(intro).getNextStartedActivity());
		alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertTrue(follow(intro) instanceof PrivacyStatementActivity);

		// When offline, the intro shows no failure alert at all and still moves on to the privacy
		// statement.
		DataRulesTest.disconnect();
		Activity offline = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		idleUntil(offline::isFinishing);
		assertNull(alert());
		assertTrue(follow(offline) instanceof PrivacyStatementActivity);
	}

	/**
	 * Native graphics lets getLineCount measure real text, so each tab label must fit on one line.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mainScreenTabsDownloadOnFirstVisitAndCourseChoiceChangesThem() {
		MainActivity main = startFromIntro();
		assertEquals("가평베네스트", text(main, R.id.main_title_tv));
		for (int id : MainActivity.TAB_IDS) {
			assertEquals(1, ((TextView) main.findViewById(id)).getLineCount());
		}
		Class<?>[] fragments = { CurrentWeatherFragment.class, GolfForecastFragment.class, WeatherCaddyFragment.class,
				ScoreBoardFragment.class, GolfInfoFragment.class };
		// Visiting from tab 4 down to 0, only tabs 1 and 4 download on a first visit, and later
		// visits to tabs 1 and 0 reuse what is stored.
		boolean[] downloads = { false, true, false, false, true };
		for (int tab = 4; tab >= 0; tab--) {
			assertEquals("tab " + tab, downloads[tab], showTab(main, tab));
			assertEquals(fragments[tab], main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
		}
		assertFalse(showTab(main, 1));
		assertFalse(showTab(main, 0));
		List<String> club0 = courseRows(main);
		assertEquals(Arrays.asList("힐코스", "레이크코스", "밸리코스"), club0);

		// Refresh downloads at once and makes tab 1 download again on its next visit.
		assertTrue(tapDownloads(main.findViewById(R.id.main_refresh_btn)));
		assertTrue(showTab(main, 1));

		showTab(main, 0);
		// Region 0, club 1 retitles the main screen, reloads the course rows for the new club and
		// makes tab 4 download again for it.
		chooseCourse(main, 0, 1);
		assertEquals("한빛CC", text(main, R.id.main_title_tv));
		idleUntil(() -> !downloading());
		assertEquals(Arrays.asList("동코스", "서코스"), courseRows(main));
		assertTrue(showTab(main, 4));
		assertEquals("한빛CC", text(main, R.id.tab05_golfname_tv));
	}

	@Test
	public void downloadsFailingAfterTheirTabWasLeftShowNothingAndRetryLater() {
		// Starts with tab 0 marked as downloaded and then cuts the network, so the refresh and the
		// tab downloads all fail.
		MainActivity main = quietMain();
		DataRulesTest.disconnect();
		main.findViewById(R.id.main_refresh_btn).performClick();
		for (int tab : new int[] { 1, 4, 3 }) {
			// Commits each tab switch before the next tap, so that every tab's fragment really
			// appears before it is left.
			main.getSupportFragmentManager().executePendingTransactions();
			main.findViewById(MainActivity.TAB_IDS[tab]).performClick();
		}
		main.getSupportFragmentManager().executePendingTransactions();
		idleUntil(() -> !downloading());
		// These downloads failed after their tab was left, so they show no alert and leave tabs 0,
		// 1 and 4 marked as not downloaded.
		assertNull(alert());
		SharedData pages = new SharedData(main);
		assertFalse(pages.ReadPageState(0) || pages.ReadPageState(1) || pages.ReadPageState(4));
	}

	@Test
	public void menuWeatherWebPageOpensInWebActivity() {
		MainActivity main = quietMain();
		main.findViewById(R.id.main_menu_btn).performClick();
		// Menu item 6 opens the web screen, passing the page's title and address as extras.
		shadowOf(alert()).clickOnItem(6);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("날씨 뉴스", web.getStringExtra("title"));
		assertEquals("http://m.forecast.example/view_app/news.php", web.getStringExtra("url"));
	}

	@Test
	public void menuSisterAppOpensWhenInstalledElseAsksToGoToTheStore() {
		MainActivity main = quietMain();
		main.findViewById(R.id.main_menu_btn).performClick();
		// Item 10 names an app that the package manager does not know, so a dialog offers the
		// store and starts nothing; its positive button opens the store entry with ACTION_VIEW.
		shadowOf(alert()).clickOnItem(10);
		assertTrue(shadowOf(alert()).getMessage().toString().contains("설치되어 있지 않습니다"));
		assertNull(shadowOf(main).getNextStartedActivity());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=kr.co.melsara", store.getDataString());

		// Registering an activity with a MAIN/LAUNCHER filter makes its package look installed and
		// launchable to the shadow package manager, and item 12 then starts that very component.
		ComponentName air = new ComponentName("kr.co.melsara.air", "kr.co.melsara.air.Main");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(air);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(air, launcher);
		main.findViewById(R.id.main_menu_btn).performClick();
		shadowOf(alert()).clickOnItem(12);
		assertEquals(air, shadowOf(main).getNextStartedActivity().getComponent());
	}
}
