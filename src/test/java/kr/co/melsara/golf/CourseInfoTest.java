/*
 * Starts the main screen, waits for the first tab's progress dialog to close, opens tab 4, and
 * checks the FIELDS texts and the logo for the first club. It then loads the area list, picks the
 * second course of the first region through the two dialogs, and checks that the title and every
 * field follow the new club.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import kr.co.melsara.golf.func.GolfData;

import org.junit.Test;

/** Course info tab: the chosen club's details, the phone split at "~", "-" for a missing opening time, the logo. */
public class CourseInfoTest extends AppTest {

	/**
	 * fields() returns the texts in this order, and the expected lists are matched by position.
	 * The stored TEL "031-000-0000~2" (see DataRulesTest) shows here as "031-000-0000" and "~2". A
	 * club with no "~" gets "" in the second field.
	 */
	static final int[] FIELDS = { R.id.tab05_golfname_tv, R.id.tab05_area_tv, R.id.tab05_tel_tv, R.id.tab05_tel_tv2,
			R.id.tab05_hole_tv, R.id.tab05_aws_tv, R.id.tab05_time_tv, R.id.tab05_pay_tv };

	@Test
	public void courseInfoFollowsTheChosenClub() {
		MainActivity main = startMain();
		// Waiting here keeps the first tab's download from overlapping the tab switch.
		idleUntil(() -> !downloading());
		StartAndMainTest.showTab(main, 4);
		idleUntil(() -> text(main, R.id.tab05_golfname_tv).equals("가평베네스트"));
		assertEquals(List.of("가평베네스트", "경기도 가평군 상면 예시로 100", "031-000-0000", "~2", "27홀", "있음", "06:00~19:00",
				"주중 19만원 / 주말 25만원"), fields(main));
		ImageView logo = main.findViewById(R.id.tab05_simbol_iv);
		idleUntil(() -> logo.getDrawable() != null);
		assertEquals(BitmapDrawable.class, logo.getDrawable().getClass());
		// The logo counts as loaded only once its drawable is a bitmap that was not created from
		// img_loading.
		assertNotEquals(R.drawable.img_loading, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// Parses the downloaded area list into the stored region data that ChooseCourse's MainData
		// reads when the course button is pressed.
		new GolfData(main).ReadGolfAreaList();
		main.findViewById(R.id.main_course_btn).performClick();
		assertEquals(List.of("경기", "강원", "제주"), itemsOf(alert()));
		// Item 0 is the first region, whose course dialog then lists "가평베네스트" and "한빛CC". Item 1
		// picks the second of these.
		shadowOf(alert()).clickOnItem(0);
		assertEquals(List.of("가평베네스트", "한빛CC"), itemsOf(alert()));
		shadowOf(alert()).clickOnItem(1);
		idleUntil(() -> text(main, R.id.tab05_golfname_tv).equals("한빛CC"));
		assertEquals("한빛CC", text(main, R.id.main_title_tv));
		// This club has no opening time, so the field shows "-" as stored, and it has no "~" part,
		// so the second phone field is empty.
		assertEquals(List.of("한빛CC", "경기도 용인시 처인구 예시로 200", "031-000-1000", "", "18홀", "있음", "-", "주중 17만원 / 주말 22만원"),
				fields(main));
	}

	static List<String> fields(MainActivity main) {
		return Arrays.stream(FIELDS).mapToObj(id -> text(main, id)).toList();
	}

	static List<String> itemsOf(AlertDialog dialog) {
		return Arrays.stream(shadowOf(dialog).getItems()).map(CharSequence::toString).toList();
	}
}
