/*
 * Exercises the weather caddy tab. Reservations are added through the add screen as a user would,
 * and the test checks the list, the hourly popup, the refusal messages, deletion and the alarms
 * each reservation schedules. Alarms are read back from the shadow AlarmManager and matched by two
 * extras: "key", whose first 12 characters are the reservation time in the KEY pattern, and
 * "alarmkey", where even numbers are the 4-hour reminder and odd numbers the 3-day reminder. The
 * reminder test fires those alarms and follows the reminder dialog back through the intro to the
 * popup.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import kr.co.melsara.golf.func.SharedData;
import kr.co.melsara.golf.tab3_weathercaddy.AlarmDialogActivity;
import kr.co.melsara.golf.tab3_weathercaddy.Tab03Data;
import kr.co.melsara.golf.tab3_weathercaddy.WeatherCaddyAddReserve;
import kr.co.melsara.golf.tab3_weathercaddy.WeatherCaddyPopup;

/** Jobs 6 and 7: the weather caddy tab, its reservation alarms and the reminder; Tab03Data's time rules. */
public class WeatherCaddyTest extends AppTest {

	/**
	 * Zone for today's date and for turning reservation times into epoch minutes.
	 */
	static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
	/**
	 * Minute-precision prefix of a reservation's "key" extra, used to tell which reservation an
	 * alarm belongs to.
	 */
	static final DateTimeFormatter KEY = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

	@Test
	public void weatherCaddy() throws Exception {
		ActivityController<MainActivity> main = startApp();
		LocalDate today = LocalDate.now(SEOUL);
		// The five-day reservation gets both alarms; the two-day one falls inside the 3-day
		// window, so it gets only the 4-hour alarm; yesterday's gets none.
		LocalDateTime later = today.plusDays(5).atTime(10, 30), soon = today.plusDays(2).atTime(9, 15), past = today.minusDays(1).atTime(11, 0);
		add(main, 1, 0, later);
		add(main, 1, 1, soon);
		add(main, 2, 0, past);
		// Each stored RESERVEKEY entry must already be in the preferences file on disk.
		String disk = onDisk("tab03data");
		StartAndMainTest.prefs("tab03data").getStringSet("RESERVEKEY", null).forEach(entry -> assertTrue(entry, disk.contains(entry)));

		TreeMap<String, Long> alarms = new TreeMap<>();
		for (ScheduledAlarm a : alarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// Trigger times are compared in whole minutes, keyed by alarm number plus reservation
			// time.
			alarms.put(i.getStringExtra("alarmkey") + " " + i.getStringExtra("key").substring(0, 12), a.getTriggerAtMs() / 60000);
		}
		TreeMap<String, Long> expected = new TreeMap<>();
		// Alarm numbers are taken in pairs in the order the reservations were added: 0 and 1 for
		// the first, and 2 for the second's 4-hour alarm, because its 3-day moment 72 hours before
		// is already past. The past reservation schedules nothing.
		expected.put("0 " + later.format(KEY), minute(later.minusHours(4)));
		expected.put("1 " + later.format(KEY), minute(later.minusHours(72)));
		expected.put("2 " + soon.format(KEY), minute(soon.minusHours(4)));
		assertEquals(expected, alarms);

		ViewGroup list = main.get().findViewById(R.id.tab03_weathercaddy_lv);
		assertEquals(3, list.getChildCount());
		// Rows are sorted by date, earliest first, whatever the order they were added in: past,
		// soon, later.
		String[][] shown = { { "제주바람결CC", date(past) }, { "설악바람CC", date(soon) }, { "산너울CC", date(later) } };
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i][0], text(list.getChildAt(i), R.id.tab03_weathercaddy_item_golfname));
			assertEquals(shown[i][1], text(list.getChildAt(i), R.id.tab03_weathercaddy_item_bookingdate));
			// The logos numbered 4, 3 and 2 are expected for the three clubs in row order.
			assertLogo(list.getChildAt(i).findViewById(R.id.tab03_weathercaddy_item_logo_iv), i == 0 ? 4 : i == 1 ? 3 : 2);
		}

		list.getChildAt(1).findViewById(R.id.tab03_weathercaddy_item_view_btn).performClick();
		// Of the three, only the two-day reservation may be viewed, and its popup pages hold three
		// hours each.
		WeatherCaddyPopup popup = follow(main.get());
		assertEquals("설악바람CC", ((TextView) popup.findViewById(R.id.tab03_weathercaddy_popup_golfname)).getText().toString());
		assertEquals(date(soon), ((TextView) popup.findViewById(R.id.tab03_weathercaddy_popup_bookingdate)).getText().toString());
		ViewPager hours = popup.findViewById(R.id.tab03_weathercaddy_popup_viewpager);
		idleUntil(() -> hours.getAdapter() != null && hours.getChildCount() == 2);
		assertEquals(2, hours.getAdapter().getCount());
		for (int p = 0; p < 2; p++) {
			// Page p holds hours 9+3p to 11+3p, so the first page shows 09, 10 and 11 and the
			// second 12, 13 and 14, each with a whole-degree temperature.
			View page = ForecastTest.page(hours, ForecastTest.id("weathercaddy_popup_viewpager_time1"), String.format("%02d시", 9 + 3 * p));
			for (int i = 1; i <= 3; i++) {
				assertEquals(String.format("%02d시", 9 + 3 * p + i - 1), ForecastTest.text(page, "weathercaddy_popup_viewpager_time" + i));
				assertTrue(ForecastTest.text(page, "weathercaddy_popup_viewpager_temp" + i).matches("-?\\d+℃"));
			}
		}
		assertLogo(popup.findViewById(R.id.tab03_weathercaddy_popup_golfiv), 3);

		// The past reservation and the five-day one are refused with a message instead of a popup.
		list.getChildAt(0).findViewById(R.id.tab03_weathercaddy_item_view_btn).performClick();
		assertEquals("지나간 예약정보는 삭제해 주시기 바랍니다.", message());
		alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		list.getChildAt(2).findViewById(R.id.tab03_weathercaddy_item_view_btn).performClick();
		assertEquals("예약일 3일 전부터 확인이 가능 합니다.", message());
		alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		// Deleting asks first, naming the club and date; after the positive button the list
		// shrinks to two and the next reservation moves up.
		list.getChildAt(0).findViewById(R.id.tab03_weathercaddy_item_del_btn).performClick();
		assertEquals("[제주바람결CC]\n" + date(past) + "에 대한 예약 기록을 삭제하시겠습니까?", message());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(2, list.getChildCount());
		assertEquals("설악바람CC", text(list.getChildAt(0), R.id.tab03_weathercaddy_item_golfname));
	}

	@Test
	public void reminder() {
		ActivityController<MainActivity> main = startApp();
		LocalDateTime at = LocalDate.now(SEOUL).plusDays(5).atTime(10, 30);
		add(main, 1, 0, at);
		List<ScheduledAlarm> alarms = alarms();
		// ScheduledAlarm sorts by trigger time, so the 3-day alarm comes before the 4-hour one,
		// matching the order of texts.
		alarms.sort(null);
		String[] texts = { "3일전", "4시간전" };
		AlarmDialogActivity reminder = null;
		for (int i = 0; i < 2; i++) {
			// A fired alarm starts the reminder dialog through the application, so its intent is
			// read from the application's shadow rather than the activity's.
			shadowOf((AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms.get(i));
			idle(0);
			Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(AlarmDialogActivity.class.getName(), shown.getComponent().getClassName());
			reminder = Robolectric.buildActivity(AlarmDialogActivity.class, shown).setup().get();
			assertEquals(date(at) + "\n산너울CC\n라운딩 " + texts[i] + " 입니다.\n골프장 날씨예보를 확인하세요!", message());
		}
		// The reminder carries the reservation key. Its neutral button leads through the intro to
		// the main screen on the weather caddy tab, which opens that reservation's popup.
		String key = reminder.getIntent().getStringExtra("key");
		alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		MainIntroActivity intro = follow(reminder);
		idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		MainActivity app = follow(intro);
		assertTrue(app.findViewById(R.id.main_tab2_btn).isSelected());
		idle(0);
		assertTrue(app.findViewById(R.id.tab03_weathercaddy_lv).isShown());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(key, next.getStringExtra("key"));
		WeatherCaddyPopup popup = Robolectric.buildActivity(WeatherCaddyPopup.class, next).setup().get();
		assertEquals("산너울CC", ((TextView) popup.findViewById(R.id.tab03_weathercaddy_popup_golfname)).getText().toString());
		assertEquals(date(at), ((TextView) popup.findViewById(R.id.tab03_weathercaddy_popup_bookingdate)).getText().toString());

		// The two alarms that fired are no longer scheduled: after another reservation is added,
		// only its own pair is listed.
		LocalDateTime later = at.plusDays(1);
		add(main, 0, 0, later);
		assertEquals(2, alarms().size());
		for (ScheduledAlarm a : alarms()) {
			assertTrue(shadowOf(a.operation).getSavedIntent().getStringExtra("key").startsWith(later.format(KEY)));
		}
	}

	@Test
	public void sevenReservationsGetDistinctAlarmKeys() {
		ActivityController<MainActivity> main = startApp();
		// Seven reservations four days ahead, at 08:00 to 14:00, are all more than 72 hours away,
		// so each gets both alarms.
		for (int i = 0; i < 7; i++) {
			add(main, 0, 0, LocalDate.now(SEOUL).plusDays(4).atTime(8 + i, 0));
		}
		TreeMap<Integer, String> keys = new TreeMap<>();
		for (ScheduledAlarm a : alarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			keys.put(Integer.valueOf(i.getStringExtra("alarmkey")), i.getStringExtra("key"));
		}
		// Fourteen alarms are numbered 0 to 13; numbers 2k and 2k+1 share one reservation key, and
		// the seven keys all differ.
		assertEquals(14, keys.size());
		assertEquals(13, (int) keys.lastKey());
		for (int k = 0; k < 14; k += 2) {
			assertEquals(keys.get(k), keys.get(k + 1));
		}
		assertEquals(7, keys.values().stream().distinct().count());
	}

	@Test
	public void alarmsOnlyForMomentsStillAhead() {
		ActivityController<MainActivity> main = startApp();
		// Truncated to the minute because the time picker sets no seconds, so the entered time
		// equals at exactly.
		LocalDateTime now = LocalDateTime.now(SEOUL).truncatedTo(ChronoUnit.MINUTES);
		// Rows straddle each threshold by 2 minutes: 238 and 242 minutes around 4 hours, and 4318
		// and 4322 around 72 hours. An alarm is set only if its moment is still ahead.
		long[][] table = { // minutes from now, then 4-hour and 3-day alarms expected
				{ -2, 0, 0 }, { 4 * 60 - 2, 0, 0 }, { 4 * 60 + 2, 1, 0 }, { 72 * 60 - 2, 1, 0 }, { 72 * 60 + 2, 1, 1 } };
		for (long[] row : table) {
			LocalDateTime at = now.plusMinutes(row[0]);
			add(main, 0, 0, at);
			int fourHours = 0, threeDays = 0;
			for (ScheduledAlarm a : alarms()) {
				Intent i = shadowOf(a.operation).getSavedIntent();
				// Earlier rows' reservations keep their alarms, so only alarms whose key starts
				// with this row's time are counted.
				if (i.getStringExtra("key").startsWith(at.format(KEY))) {
					if (Integer.parseInt(i.getStringExtra("alarmkey")) % 2 == 0) {
						fourHours++;
						assertEquals(minute(at.minusHours(4)), a.getTriggerAtMs() / 60000);
					} else {
						threeDays++;
						assertEquals(minute(at.minusHours(72)), a.getTriggerAtMs() / 60000);
					}
				}
			}
			assertEquals("4 hours before " + row[0], row[1], fourHours);
			assertEquals("3 days before " + row[0], row[2], threeDays);
		}
	}

	@Test
	public void reserveTimeStates() {
		// Times use yyyyMMddHHmmss. The result is 1 for now or earlier and for empty or unparsable
		// text, 0 for any time after now up to the last second before midnight four days ahead,
		// and 2 from that midnight on; now plus one minute therefore gives 0.
		Tab03Data data = new Tab03Data(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		LocalDateTime now = LocalDateTime.now(SEOUL), midnight = now.toLocalDate().atStartOfDay();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		Object[][] table = {
				{ now.minusMinutes(1).format(f), 1 },
				{ now.format(f), 1 },
				{ now.plusMinutes(1).format(f), 0 },
				{ midnight.plusDays(4).minusSeconds(1).format(f), 0 },
				{ midnight.plusDays(4).format(f), 2 },
				{ midnight.plusDays(4).plusSeconds(1).format(f), 2 },
				{ "", 1 },
				{ "abc", 1 },
		};
		for (Object[] row : table) {
			assertEquals((String) row[0], row[1], data.checkReserveTime((String) row[0]));
		}
	}

	/** Intro (privacy already accepted) to the main screen, on the weather caddy tab. */
	static ActivityController<MainActivity> startApp() {
		// Marks consent as given, so the intro goes to the main screen and not to the privacy
		// statement.
		new SharedData(Robolectric.buildActivity(android.app.Activity.class).get()).SetFirstApp(true);
		MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
		// peek leaves the intent queued for the next line, which builds the main screen from it as
		// a controller so that add can pause and resume it.
		idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
		// main_tab2_btn opens the weather caddy tab.
		main.get().findViewById(R.id.main_tab2_btn).performClick();
		idle(0);
		return main;
	}

	/** Adds a reservation through WeatherCaddyAddReserve, as a user would, and returns to the tab. */
	static void add(ActivityController<MainActivity> main, int region, int course, LocalDateTime at) {
		main.get().findViewById(R.id.tab03_weathercaddy_booking_btn).performClick();
		// Pausing main mirrors its being covered by the add screen, and the resume after confirm
		// mirrors returning to it.
		main.pause();
		WeatherCaddyAddReserve add = follow(main.get());
		idle(0);
		((Spinner) add.findViewById(R.id.weathercaddy_addreserve_arealist1)).setSelection(region);
		// Region is set first and club second, with idling between so the club list follows the
		// chosen region before it is picked.
		idle(0);
		((Spinner) add.findViewById(R.id.weathercaddy_addreserve_arealist2)).setSelection(course);
		// DatePicker months count from 0, so a March date passes 2.
		idle(0);
		((DatePicker) add.findViewById(R.id.weathercaddy_addreserve_datepicker)).updateDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
		TimePicker time = add.findViewById(R.id.weathercaddy_addreserve_timepicker);
		time.setHour(at.getHour());
		time.setMinute(at.getMinute());
		add.findViewById(R.id.weathercaddy_addreserve_confirm_btn).performClick();
		assertTrue(add.isFinishing());
		main.resume();
		idle(0);
	}

	static List<ScheduledAlarm> alarms() {
		Context app = RuntimeEnvironment.getApplication();
		// Copied into a new list so that callers may sort it.
		return new ArrayList<>(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
	}

	static void assertLogo(ImageView logo, int club) throws Exception {
		idleUntil(() -> logo.getDrawable() != null);
		// Compares widths with the image fetched directly from the server, so this check needs the
		// network.
		int width = ImageIO.read(new URL("http://data.golfcast.example/GOLF/img/logo_" + club + ".png")).getWidth();
		assertEquals(width, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}

	static long minute(LocalDateTime t) {
		// Epoch minutes of a Seoul wall-clock time, the same unit the trigger times are divided
		// into above.
		return t.atZone(SEOUL).toInstant().toEpochMilli() / 60000;
	}

	static String date(LocalDateTime t) {
		// Twelve-hour form: hour 0 shows as 12 with the morning marker, hour 12 as 12 with the
		// afternoon marker and hour 13 as 01; 9:15 gives 09:15 with the morning marker.
		return String.format("%04d년 %02d월 %02d일 %s %02d:%02d", t.getYear(), t.getMonthValue(), t.getDayOfMonth(),
				t.getHour() < 12 ? "오전" : "오후", (t.getHour() + 11) % 12 + 1, t.getMinute());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String message() {
		AlertDialog a = alert();
		// Fails with "no dialog" rather than a NullPointerException when no dialog is shown.
		assertTrue("no dialog", a != null);
		return shadowOf(a).getMessage().toString();
	}
}
