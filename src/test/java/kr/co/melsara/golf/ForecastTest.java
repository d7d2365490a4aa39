/*
 * Opens tab 1 and waits until the 3-day pager has an adapter. Each of its three pages is then
 * checked against the same answer fetched directly from BASE: the long date, and for three rows
 * the condition from conditionsArr by index plus the low and high temperatures with "℃". Week mode
 * is checked next: the pagers swap visibility, the arrows hide, the first page shows five short
 * dates, tapping the fourth day jumps to item 3, and a drag then leaves it there. dateTexts checks
 * Tab02Data's date formats, including the placeholders shown for a bad date.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.melsara.golf.tab2_golfforecast.Tab02Data;

/** Job 5, the golf forecast tab (3-day and week pagers), and Tab02Data's date texts. */
public class ForecastTest extends AppTest {

	static final String BASE = "http://data.golfcast.example/GOLF/xmldata/v2.0.9/";

	@Test
	public void forecastTab() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.main_tab1_btn).performClick();
		idleUntil(() -> main.findViewById(R.id.tab02_viewpager_3days) != null
				&& ((ViewPager) main.findViewById(R.id.tab02_viewpager_3days)).getAdapter() != null);
		ViewPager days = main.findViewById(R.id.tab02_viewpager_3days);
		ViewPager week = main.findViewById(R.id.tab02_viewpager_week);
		View left = main.findViewById(R.id.tab02_viewpager_3days_leftic), right = main.findViewById(R.id.tab02_viewpager_3days_rightic);
		String xml = get("getXML_GolfForecast.php?num=0");
		String[] cond = main.getResources().getStringArray(R.array.conditionsArr);
		// These arrays run in parallel. Page p uses dayTags[p] and rowTags[p], so row 1 of page 1
		// reads tag "LSW_2" and view "tab02_viewpager_3days_d_con".
		String[] dayTags = { "TODATE", "TMDATE", "ATDATE" }, rowTags = { "LST", "LSW", "LSA" }, rows = { "m", "d", "e" };
		String[] dows = { "오늘", "내일", "모레" };
		// One visibility pair per page: the left arrow is hidden on page 0 and the right arrow on
		// page 2.
		int[][] arrows = { { View.INVISIBLE, View.VISIBLE }, { View.VISIBLE, View.VISIBLE }, { View.VISIBLE, View.INVISIBLE } };

		for (int p = 0; p < 3; p++) {
			if (p > 0) {
				// Each drag moves the 3-day pager by exactly one page, which the current-item
				// check confirms.
				drag(days);
			}
			assertEquals(p, days.getCurrentItem());
			assertEquals(arrows[p][0], left.getVisibility());
			assertEquals(arrows[p][1], right.getVisibility());
			// Pages are found by their day label because the pager holds neighbouring pages as
			// children in no fixed order.
			View page = page(days, id("tab02_viewpager_3days_day_dow"), dows[p]);
			String[] day = tag(xml, dayTags[p]).split("#");
			assertEquals(longDate(day[0]), text(page, "tab02_viewpager_3days_day_date"));
			for (int r = 0; r < 3; r++) {
				String[] row = tag(xml, rowTags[p] + "_" + (r + 1)).split("#");
				// row[0] indexes conditionsArr, row[1] is the low and row[2] the high.
				assertEquals(cond[Integer.parseInt(row[0])], text(page, "tab02_viewpager_3days_" + rows[r] + "_con"));
				assertEquals(row[1] + "℃", text(page, "tab02_viewpager_3days_" + rows[r] + "_ltm"));
				assertEquals(row[2] + "℃", text(page, "tab02_viewpager_3days_" + rows[r] + "_htm"));
			}
		}

		main.findViewById(R.id.tab02_week_btn).performClick();
		// idle(0) runs the main looper's posted work without waiting any real time.
		idle(0);
		assertEquals(View.GONE, days.getVisibility());
		assertEquals(View.VISIBLE, week.getVisibility());
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		String[][] wd = new String[5][];
		// The first week page is found by the long date of WD_1. Its cells date01 to date05 show
		// the short dates of WD_1 to WD_5.
		View first = page(week, id("tab02_viewpager_week_day_date"), longDate(tag(xml, "WD_1").split("#")[0]));
		for (int i = 0; i < 5; i++) {
			wd[i] = tag(xml, "WD_" + (i + 1)).split("#");
			assertEquals(shortDate(wd[i][0]), text(first, "tab02_viewpager_week_date0" + (i + 1)));
		}

		// layout04 is the fourth day's cell, and tapping it turns the week pager to item 3 without
		// a swipe.
		first.findViewById(id("tab02_viewpager_week_layout04")).performClick();
		idle(0);
		assertEquals(3, week.getCurrentItem());
		View fourth = page(week, id("tab02_viewpager_week_day_date"), longDate(wd[3][0]));
		// In week entries, field 2 is the low and field 3 the high.
		assertEquals(wd[3][2] + "℃", text(fourth, "tab02_viewpager_week_day_ltm"));
		assertEquals(wd[3][3] + "℃", text(fourth, "tab02_viewpager_week_day_htm"));

		drag(week);
		// The same drag that turned the 3-day pager leaves the week pager on item 3.
		assertEquals(3, week.getCurrentItem());

		main.findViewById(R.id.tab02_3days_btn).performClick();
		assertEquals(View.VISIBLE, days.getVisibility());
		// Back in 3-day mode, the arrows follow that pager's current item, which is the last page
		// (2): left shown, right hidden.
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
	}

	@Test
	public void arrowsFollowThePageAfterWeekAndBack() {
		MainActivity main = startMain();
		main.findViewById(R.id.main_tab1_btn).performClick();
		idleUntil(() -> main.findViewById(R.id.tab02_viewpager_3days) != null
				&& ((ViewPager) main.findViewById(R.id.tab02_viewpager_3days)).getAdapter() != null);
		main.findViewById(R.id.tab02_week_btn).performClick();
		main.findViewById(R.id.tab02_3days_btn).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab02_viewpager_3days_leftic).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab02_viewpager_3days_rightic).getVisibility());
	}

	@Test
	public void dateTexts() {
		Tab02Data data = new Tab02Data(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		// Each row holds the input, the form expected from getDate and getWeekDate, and the form
		// expected from getWeekDate2. "20241201" gives "12월 01일(일)" with a padded day but
		// "12/1(일)" without padding.
		String[][] table = {
				{ "20240315", "3월 15일(금)", "3/15(금)" },
				{ "20240317", "3월 17일(일)", "3/17(일)" },
				{ "20240316", "3월 16일(토)", "3/16(토)" },
				{ "20241201", "12월 01일(일)", "12/1(일)" },
		};
		for (String[] row : table) {
			// Both values are written in their stored shapes, with WEEK entries starting with
			// their index "1#". getData then reloads them into the object.
			data.WriteSharedPrefString("TODATE", row[0] + "#1#10#20#30#0.0#3");
			data.makeStringSet("WEEK", Collections.singleton("1#" + row[0] + "#1#10#20#30#0.0#3"));
			data.getData();
			assertEquals(row[0], row[1], data.getDate(0));
			assertEquals(row[0], row[1], data.getWeekDate(0));
			assertEquals(row[0], row[2], data.getWeekDate2(0));
		}
		// A seven-digit date gives the placeholders "-월 -일(-)" and "-/-(-)" instead of failing.
		data.makeStringSet("WEEK", Collections.singleton("1#2024031#1#10#20#30#0.0#3"));
		data.getData();
		assertEquals("-월 -일(-)", data.getWeekDate(0));
		assertEquals("-/-(-)", data.getWeekDate2(0));
	}

	/** A finger dragging right to left over the pager, further than its width. */
	static void drag(ViewPager pager) {
		// For a width of 1000, the finger starts at 900, moves 300 every 20 ms down to -2100 after
		// ten steps, and lifts there.
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth(), x = w * 0.9f, y = 20;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - w * 0.3f * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - w * 3, y, 0));
		idle(0);
	}

	/** The pager's page whose view viewId shows text. */
	static View page(ViewPager pager, int viewId, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView tv = pager.getChildAt(i).findViewById(viewId);
			if (tv != null && tv.getText().toString().equals(text)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page showing " + text);
	}

	/**
	 * Resolves a view id from a name built at run time, returning 0 when no such id exists.
	 */
	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "kr.co.melsara.golf");
	}

	static String text(View page, String idName) {
		TextView tv = page.findViewById(id(idName));
		assertNotNull(idName, tv);
		return tv.getText().toString();
	}

	static String longDate(String yyyyMMdd) {
		LocalDate d = LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE);
		// %02d pads the day but not the month, so 1 December gives "12월 01일".
		return String.format("%d월 %02d일(%s)", d.getMonthValue(), d.getDayOfMonth(), dow(d));
	}

	static String shortDate(String yyyyMMdd) {
		LocalDate d = LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE);
		return String.format("%d/%d(%s)", d.getMonthValue(), d.getDayOfMonth(), dow(d));
	}

	static String dow(LocalDate d) {
		// getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1
		// indexes the Monday-first string.
		return String.valueOf("월화수목금토일".charAt(d.getDayOfWeek().getValue() - 1));
	}

	static String get(String request) throws Exception {
		// The expected values come from the server's own answer rather than being written into the
		// test.
		try (InputStream in = new URL(BASE + request).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String tag(String xml, String name) {
		// The ">" after the name means "WD_1" does not match "<WD_10>", and the lazy group stops
		// at the first matching close tag.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		assertEquals(name, true, m.find());
		return m.group(1);
	}
}
