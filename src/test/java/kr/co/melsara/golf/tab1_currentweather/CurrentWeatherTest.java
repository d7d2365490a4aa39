/*
 * Checks the current-weather tab against the values the app has stored in its preferences. The
 * first test covers the date, time and NOW fields on screen, the course rows and recycled list
 * rows, and the ad that rotates every 10 seconds. The next test covers the hole list opened from a
 * course row, with its wind text and maps. The ad rules are tested by committing NOW records and
 * ad entries into tab01data and collecting the titles a fresh MainActivity cycles through. tick
 * advances the main looper clock, and tapAd taps the ad image and reads what it started.
 */
package kr.co.melsara.golf.tab1_currentweather;

import static kr.co.melsara.golf.StartAndMainTest.chooseCourse;
import static kr.co.melsara.golf.StartAndMainTest.courseRows;
import static kr.co.melsara.golf.StartAndMainTest.prefs;
import static kr.co.melsara.golf.StartAndMainTest.startFromIntro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.IntStream;

import kr.co.melsara.golf.AppTest;
import kr.co.melsara.golf.MainActivity;
import kr.co.melsara.golf.R;
import kr.co.melsara.golf.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 (current weather tab) and 4 (hole list), the ad rules and the hole wind text. */
public class CurrentWeatherTest extends AppTest {

	/**
	 * The sixteen compass points, clockwise from north in 22.5-degree steps; index k is the sector
	 * centred on 22.5*k degrees.
	 */
	static final String[] DIRS = { "북", "북북동", "북동", "동북동", "동", "동남동", "남동", "남남동", "남", "남남서", "남서", "서남서", "서", "서북서", "북서", "북북서" };

	/**
	 * Preference keys of the seven ads, in the order the subcondition array below follows. Each
	 * key also names its image file, key + ".png".
	 */
	static final String[] KEYS = { "AD_RAIN", "AD_SNOW", "AD_HOT", "AD_COLD", "AD_DRY", "AD_SERENITY", "AD_UNCONDITIONAL" };

	static void tick(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Taps the ad showing now and returns the WebActivity it opened, or null when the ad is not tappable. */
	static Intent tapAd(MainActivity main) {
		main.findViewById(R.id.currentweather_ad_iv).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each tap sees only
		// what it started itself, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void currentWeatherShowsStoredValuesCourseRowsAndRotatingAds() {
		MainActivity main = startFromIntro();
		Tab01Data data = new Tab01Data(main);
		// NOW is a #-separated record. Its fields are condition index, temperature, wind direction
		// text, wind speed, humidity, rainfall and golf index, with the wind angle at index 7 used
		// by the hole list.
		String[] now = data.ReadNowData().split("#");
		LocalDateTime date = LocalDateTime.parse(data.ReadDate(), DateTimeFormatter.ofPattern("yyyyMMddHH"));
		assertEquals(date.format(DateTimeFormatter.ofPattern("MM/dd(E)", Locale.KOREAN)), text(main, R.id.currentweather_date_tv));
		assertEquals(date.format(DateTimeFormatter.ofPattern("HH시 현재")), text(main, R.id.currentweather_time_tv));
		assertEquals(main.getResources().getStringArray(R.array.conditionsArr)[Integer.parseInt(now[0])], text(main, R.id.currentweather_cd_tv));
		assertEquals(now[1], text(main, R.id.currentweather_temp_tv));
		assertEquals(now[2], text(main, R.id.currentweather_windd_tv));
		assertEquals(now[3], text(main, R.id.currentweather_winds_tv));
		assertEquals(now[4], text(main, R.id.currentweather_huminity_tv));
		assertEquals(now[5], text(main, R.id.currentweather_rainfall_tv));
		assertEquals(now[6], text(main, R.id.currentweather_golfindex_ic_tv));
		assertEquals(main.getResources().getStringArray(R.array.golfindexTxtArr)[Integer.parseInt(now[6])], text(main, R.id.currentweather_golfindex_txt_tv));
		assertEquals(Arrays.asList("힐코스", "레이크코스", "밸리코스"), courseRows(main));
		HoleWeatherListAdapter adapter = new HoleWeatherListAdapter(main);
		adapter.setData(courseRows(main));
		ListView list = new ListView(main);
		View row = adapter.getView(0, null, list);
		assertEquals("힐코스", ((TextView) row.findViewById(R.id.currentweather_holeweather_item_name_tv)).getText().toString());
		// Passing the first row back as convertView for position 2 shows the adapter reuses that
		// view and overwrites its name.
		assertSame(row, adapter.getView(2, row, list));
		assertEquals("밸리코스", ((TextView) row.findViewById(R.id.currentweather_holeweather_item_name_tv)).getText().toString());

		// The clock is advanced only once every ad's PNG exists, so the rotation timed below
		// starts from a settled state.
		idleUntil(() -> Arrays.stream(KEYS).allMatch(k -> main.getFileStreamPath(k + ".png").exists()));
		tick(10);
		Intent first = tapAd(main);
		assertEquals(WebActivity.class.getName(), first.getComponent().getClassName());
		data.setAdData();
		// Club 0's weather (clear to cloudy, 18 to 24 degrees) picks the SERENITY and UNCONDITIONAL ads.
		int ad = first.getStringExtra("title").equals(data.getAdTitle(5)) ? 5 : 6;
		assertEquals(data.getAdTitle(ad), first.getStringExtra("title"));
		assertEquals(data.getAdUrl(ad), first.getStringExtra("url"));
		// Worked timing: 9 s after the first tap the same ad is still showing, and one more
		// second, 10 s in all, moves to the next ad.
		tick(9);
		assertEquals(first.getStringExtra("title"), tapAd(main).getStringExtra("title"));
		tick(1);
		assertNotEquals(first.getStringExtra("title"), tapAd(main).getStringExtra("title"));

		chooseCourse(main, 1, 0);
		// Choosing course 1, 0 switches to a club whose rows come with the
		// currentweather_holeweather_noaws message. Each row must then have the colour 0xFFA4A4A4
		// and start nothing when tapped.
		idleUntil(() -> alert() != null && shadowOf(alert()).getMessage().toString().equals(main.getString(R.string.currentweather_holeweather_noaws)));
		assertEquals(Arrays.asList("산코스", "숲코스"), courseRows(main));
		LinearLayout rows = main.findViewById(R.id.currentweather_course_inflatelayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(0xFFA4A4A4, ((TextView) rows.getChildAt(i).findViewById(R.id.currentweather_holeweather_item_name_tv)).getCurrentTextColor());
			rows.getChildAt(i).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void courseRowOpensItsHolesWithWindTextAndMaps() {
		// Under the German default locale, locale-sensitive formatting writes a decimal comma; the
		// hole texts and the float extra below must still match.
		Locale.setDefault(Locale.GERMANY);
		MainActivity main = startMain();
		idleUntil(() -> courseRows(main).size() == 3);
		((LinearLayout) main.findViewById(R.id.currentweather_course_inflatelayout)).getChildAt(0).performClick();
		HoleListActivity holes = follow(main);
		assertEquals("힐코스", text(holes, R.id.holelist_title_tv));
		float wind = Float.parseFloat(new Tab01Data(main).ReadNowData().split("#")[7]);
		// The hole list receives NOW field 7 unchanged as its windd extra.
		assertEquals(wind, holes.getIntent().getFloatExtra("windd", -1), 0);
		// Par and bearing of the nine holes of the first course, in hole order.
		int[] par = { 4, 4, 3, 5, 4, 4, 3, 5, 4 };
		int[] bearing = { 52, 79, 10, 30, 141, 134, 328, 99, 148 };
		LinearLayout list = holes.findViewById(R.id.holelist_inflatelayout);
		assertEquals(9, list.getChildCount());
		for (int i = 0; i < 9; i++) {
			View row = list.getChildAt(i);
			assertEquals((i + 1) + "H / PAR" + par[i], ((TextView) row.findViewById(R.id.holelist_item_holename_tv)).getText().toString());
			// Worked example for hole 1 with a wind angle of 30: (30 - 52) % 360 is -22, plus 360
			// gives 338. Then 338 / 22.5 rounds to 15, the last compass point.
			float relative = ((wind - bearing[i]) % 360 + 360) % 360;
			assertEquals("hole " + (i + 1), DIRS[Math.round(relative / 22.5f) % 16], ((TextView) row.findViewById(R.id.holelist_item_degree_tv)).getText().toString());
		}
		assertEquals("아일랜드 그린을 직접 노리는 홀입니다. 그린 뒤쪽 벙커를 피하세요.",
				((TextView) list.getChildAt(2).findViewById(R.id.holelist_item_manual_tv)).getText().toString());
		// The stand-in server's hole maps are 64 px wide; the img_loading placeholder is 48.
		idleUntil(() -> IntStream.range(0, 9).allMatch(i -> ((BitmapDrawable) ((ImageView) list.getChildAt(i)
				.findViewById(R.id.holelist_item_coursemap_iv)).getDrawable()).getBitmap().getWidth() == 64));

		// Offline, a hole map's host is not found: the screen says so.
		Set<String> holeSet = new HashSet<>();
		// Only the host in each stored hole entry changes. commit writes synchronously, so the
		// HoleListActivity opened next reads the edited set.
		prefs("tab01data").getStringSet("힐코스", null).forEach(h -> holeSet.add(h.replace("data.golfcast", "unknown.golfcast")));
		prefs("tab01data").edit().putStringSet("힐코스", holeSet).commit();
		((LinearLayout) main.findViewById(R.id.currentweather_course_inflatelayout)).getChildAt(0).performClick();
		HoleListActivity offline = follow(main);
		idleUntil(() -> alert() != null);
		assertEquals(offline.getString(R.string.FailErrorMsg) + " (72) 최종 데이터를 표출합니다.", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void adsArePickedByTheWeatherRules() throws IOException {
		// Subconditions in KEYS order, where "-" means none. The cases below pin their limits: HOT
		// from 30 degrees, COLD below 5, DRY at humidity 30 or less, SERENITY strictly between 15
		// and 27 degrees.
		String[] subcon = { "-", "-", "30", "5", "30", "15,27", "-" };
		for (int i = 0; i < KEYS.length; i++) {
			// Each entry is title#apply#subcondition#image#url, with the title being the key
			// without AD_. An empty PNG is written per key so an image file exists for every ad.
			prefs("tab01data").edit().putString(KEYS[i], KEYS[i].substring(3) + "#TRUE#" + subcon[i] + "#img#url" + i).commit();
			RuntimeEnvironment.getApplication().openFileOutput(KEYS[i] + ".png", 0).close();
		}
		prefs("KWEATHERGOLFDATA").edit().putBoolean("PAGESTATE0", true).commit();
		// Each case is a NOW record and the titles expected in rotation order. Icons 5, 9 and 7
		// give RAIN and icons 6 and 10 give SNOW, so -1 degrees on icon 7 gives RAIN and COLD but
		// not SNOW. Limits are tried on both sides, as 30 against 29.9 and 4.9 against 5.
		String[][] cases = {
				{ "5#16#북#1#90#0.2#2#0", "RAIN UNCONDITIONAL" },
				{ "9#16#북#1#90#0.2#2#0", "RAIN UNCONDITIONAL" },
				{ "7#-1#북#1#90#0.2#2#0", "RAIN COLD UNCONDITIONAL" },
				{ "6#19#북#1#45#0#3#0", "SNOW UNCONDITIONAL" },
				{ "10#19#북#1#45#0#3#0", "SNOW UNCONDITIONAL" },
				{ "1#30#북#1#31#0#4#0", "HOT UNCONDITIONAL" },
				{ "4#29.9#북#1#50#0#4#0", "UNCONDITIONAL" },
				{ "4#4.9#북#1#50#0#4#0", "COLD UNCONDITIONAL" },
				{ "4#5#북#1#50#0#4#0", "UNCONDITIONAL" },
				{ "4#20#북#1#30#0#4#0", "DRY UNCONDITIONAL" },
				{ "3#20#북#1#30.1#0#4#0", "SERENITY UNCONDITIONAL" },
				{ "1#33#북#1#25#0#4#0", "HOT DRY UNCONDITIONAL" },
				{ "2#27#북#1#50#0#4#0", "UNCONDITIONAL" },
				{ "2#15#북#1#50#0#4#0", "UNCONDITIONAL" },
		};
		for (String[] c : cases) {
			prefs("tab01data").edit().putString("NOW", c[0]).commit();
			assertEquals(c[0], c[1], String.join(" ", adsShown()));
		}
		// With the always-on ad set to FALSE and the last case's weather still stored, none of the
		// eight taps starts anything.
		prefs("tab01data").edit().putString("AD_UNCONDITIONAL", "UNCONDITIONAL#FALSE#-#img#url6").commit();
		assertEquals("", String.join(" ", adsShown()));
	}

	/** The titles of the ads the current weather tab rotates through, in their order. */
	static List<String> adsShown() {
		// A new MainActivity is built per call so it reads the entries just committed. Destroying
		// it at the end keeps it from running beside the next case's activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		List<String> titles = new ArrayList<>();
		// Eight taps 10 s apart cover one full turn through up to seven ads. Titles already seen
		// and taps that start nothing are skipped.
		for (int i = 0; i < 8; i++) {
			Intent ad = tapAd(controller.get());
			if (ad != null && !titles.contains(ad.getStringExtra("title"))) {
				titles.add(ad.getStringExtra("title"));
			}
			tick(10);
		}
		controller.pause().stop().destroy();
		return titles;
	}

	@Test
	public void windTextIsTheSixteenPointSectorRelativeToTheHole() {
		HoleListActivity holes = Robolectric.buildActivity(HoleListActivity.class).setup().get();
		for (int k = 0; k < 16; k++) {
			assertEquals(DIRS[k], holes.getDegreeStr(22.5f * k));
		}
		// At sector edges, an exact edge such as 11.25 or 348.75 stays in the lower sector and 360
		// is north again. Angles outside 0..360 give empty text.
		Object[][] table = { { 11.25f, "북" }, { 11.26f, "북북동" }, { 33.75f, "북북동" }, { 33.76f, "북동" }, { 348.75f, "북북서" },
				{ 348.76f, "북" }, { 360f, "북" }, { -0.01f, "" }, { 360.01f, "" } };
		for (Object[] row : table) {
			assertEquals("degree " + row[0], row[1], holes.getDegreeStr((Float) row[0]));
		}
		// Each triple is first angle, second angle and expected result. The result is the first
		// minus the second, with a negative difference raised by 360: 30 and 90 give 300, while
		// 360 and 0 stay 360 rather than becoming 0.
		float[][] wraps = { { 30, 90, 300 }, { 90, 30, 60 }, { 0, 360, 0 }, { 360, 0, 360 }, { 0, 11.25f, 348.75f } };
		for (float[] w : wraps) {
			assertEquals(w[2], holes.convertRealDegree(w[0], w[1]), 0);
		}
	}
}
