/*
 * Drives the score board tab from end to end: picking a club from the add screen's filterable
 * list, entering hole scores on the edit screen, and listing, reopening and deleting saved rounds.
 * A second test loads a round straight from preferences to check the score panel's limits, the
 * totals row and the result colours. Rounds are found through the SCOREKEY string set in the
 * tab04data preferences, which the first test also edits directly. row builds list rows from the
 * adapter, hole finds rows of the first course, and cells and panel read text cells as lists for
 * compact assertions.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.melsara.golf.tab4_scoreboard.AddScoreBoard;
import kr.co.melsara.golf.tab4_scoreboard.ModifyScoreBoard;
import kr.co.melsara.golf.tab4_scoreboard.Tab04Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Score board tab: adding rounds, entering hole scores, the rounds list; the score panel's caps, totals and colours. */
public class ScoreBoardTest extends AppTest {

	/**
	 * Ids of the score panel's buttons and of the panel itself, shared by both tests and by press.
	 */
	static final int SHOT_UP = R.id.modifyscoreboard_modifyscore_shot_up_btn, SHOT_DOWN = R.id.modifyscoreboard_modifyscore_shot_down_btn,
			PUTT_UP = R.id.modifyscoreboard_modifyscore_putting_up_btn, PUTT_DOWN = R.id.modifyscoreboard_modifyscore_putting_down_btn,
			CONFIRM = R.id.modifyscoreboard_modifyscore_confirm_btn, PANEL = R.id.modifyscoreboard_modifyscore_layout;

	@Test
	public void addScoreListReopenAndDeleteRounds() {
		MainActivity main = startMain();
		idleUntil(() -> !downloading());
		// Removes any round stored under this key before the tab is shown, because the next check
		// expects the empty-list intro.
		new Tab04Data(main).delScoreKeyStringSet("20261217000000");
		StartAndMainTest.showTab(main, 3);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab04_scoreboard_intro_inflate).getVisibility());

		AddScoreBoard add = openAdd(main);
		ListView clubs = add.findViewById(R.id.add_scoreboard_list);
		assertEquals(List.of("가평베네스트", "한빛CC", "산너울CC", "설악바람CC", "제주바람결CC"), rowTexts(clubs, R.id.scoreboard_golflist_item_name));
		EditText query = add.findViewById(R.id.add_scoreboard_golfname_ev);
		// Typing filters by substring, so of the five clubs only the two whose names contain the
		// query remain.
		query.setText("바람");
		assertEquals(List.of("설악바람CC", "제주바람결CC"), rowTexts(clubs, R.id.scoreboard_golflist_item_name));
		// Deleting the stored club list and refreshing makes the screen fetch it again, as the
		// file's return and the five rows show. The query still in the field applies again only
		// once search is pressed.
		File golfList = add.getFileStreamPath("GOLFLIST.xml");
		assertTrue(golfList.delete());
		add.findViewById(R.id.add_scoreboard_refresh_btn).performClick();
		idleUntil(() -> clubs.getCount() == 5);
		assertTrue(golfList.exists());
		add.findViewById(R.id.add_scoreboard_search_btn).performClick();
		assertEquals(List.of("설악바람CC", "제주바람결CC"), rowTexts(clubs, R.id.scoreboard_golflist_item_name));

		// This query narrows the list to one club, so row 0 is that club; tapping the row closes
		// the add screen and opens the edit screen for it.
		query.setText("가평");
		row(clubs, 0).performClick();
		assertTrue(add.isFinishing());
		ModifyScoreBoard board = follow(add);
		assertEquals("가평베네스트", text(board, R.id.modifyscoreboard_golfname_tv));
		assertTrue(text(board, R.id.modifyscoreboard_date_tv).matches("\\d{4}/\\d{2}/\\d{2}"));
		// The club has three courses, and each one lists nine hole rows starting at score "0",
		// then a totals row as its tenth child.
		List<ViewGroup> courses = children(board.findViewById(R.id.modifyscoreboard_inflate_layout));
		assertEquals(3, courses.size());
		assertEquals("힐코스", text(courses.get(0), R.id.scoreboard_view_item_name_tv));
		for (ViewGroup course : courses) {
			List<ViewGroup> holes = children(course.findViewById(R.id.scoreboard_view_item_inflate_layout));
			assertEquals(10, holes.size());
			holes.subList(0, 9).forEach(hole -> assertEquals("0", text(hole, R.id.scoreboard_view_sub_item_score_value_tv)));
		}

		tapScore(board, 0);
		assertEquals(View.VISIBLE, board.findViewById(PANEL).getVisibility());
		// Four shot taps, two putt taps and one shot back leave 3 shots and 2 putts, which the
		// panel sums to 5.
		press(board, SHOT_UP, 4);
		press(board, PUTT_UP, 2);
		press(board, SHOT_DOWN, 1);
		assertEquals(List.of("3", "2", "5"), panel(board));
		board.findViewById(CONFIRM).performClick();
		assertEquals(View.GONE, board.findViewById(PANEL).getVisibility());
		// Hole 1, with par 4 and score 5, gives 5 - 4 = 1 over par; hole 2 is unplayed and keeps
		// the par-score colour.
		assertEquals(List.of("1", "4", "5", "1"), cells(hole(board, 0)));
		assertEquals(color(R.color.scoreboard_modify_item_overpar_color), background(hole(board, 0)));
		assertEquals(color(R.color.scoreboard_modify_item_par_score_color), background(hole(board, 1)));
		// The totals row sums the pars to 36 and the scores to 5; its difference, 5 - 36 = -31,
		// counts unplayed holes as 0.
		assertEquals(List.of("Total", "36", "5", "-31"), cells(hole(board, 9)));
		board.findViewById(R.id.add_scoreboard_cancel_btn).performClick();
		assertTrue(board.isFinishing());

		// Lets one second pass so that the next round's key gets a different first field; the
		// same-second case is checked at the end.
		idle(1000);
		AddScoreBoard again = openAdd(main);
		// A fresh add screen lists all five clubs unfiltered, so row 1 is 한빛CC; finishing its edit
		// screen at once still stores that round.
		row(again.findViewById(R.id.add_scoreboard_list), 1).performClick();
		follow(again).finish();
		// Every key in SCOREKEY must already be in the preferences file on disk, not only in
		// memory.
		Set<String> keys = new HashSet<>(StartAndMainTest.prefs("tab04data").getStringSet("SCOREKEY", null));
		String disk = onDisk("tab04data");
		keys.forEach(key -> assertTrue(key, disk.contains(key)));

		StartAndMainTest.showTab(main, 3);
		ListView rounds = main.findViewById(R.id.scoreboard_lv);
		assertEquals(View.GONE, main.findViewById(R.id.tab04_scoreboard_intro_inflate).getVisibility());
		// The round added second heads the list, and the intro is hidden now that rounds exist.
		assertEquals(List.of("한빛CC", "가평베네스트"), rowTexts(rounds, R.id.scoreboard_adapter_item_name));
		// Reopening the older round shows hole 1 exactly as it was confirmed.
		row(rounds, 1).performClick();
		ModifyScoreBoard reopened = follow(main);
		assertEquals("가평베네스트", text(reopened, R.id.modifyscoreboard_golfname_tv));
		assertEquals(List.of("1", "4", "5", "1"), cells(hole(reopened, 0)));

		// The delete button asks first, naming the club in brackets, and only the positive button
		// removes the round.
		row(rounds, 0).findViewById(R.id.scoreboard_adapter_delete_btn).performClick();
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith("[한빛CC]"));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(List.of("가평베네스트"), rowTexts(main.findViewById(R.id.scoreboard_lv), R.id.scoreboard_adapter_item_name));

		// A round saved within the same second shares the first key field, and one delete removes both.
		keys = new HashSet<>(StartAndMainTest.prefs("tab04data").getStringSet("SCOREKEY", null));
		// Adds a key that reuses the remaining round's first field with another club and date, as
		// a round saved in that same second would get; the fields are joined by "#".
		keys.add(keys.iterator().next().split("#")[0] + "#한빛CC#2026/12/17");
		StartAndMainTest.prefs("tab04data").edit().putStringSet("SCOREKEY", keys).commit();
		StartAndMainTest.showTab(main, 3);
		row(main.findViewById(R.id.scoreboard_lv), 0).findViewById(R.id.scoreboard_adapter_delete_btn).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// The intro coming back shows the list is empty, so both rounds that shared the first
		// field are gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab04_scoreboard_intro_inflate).getVisibility());
	}

	@Test
	public void scorePanelCapsTotalsAndColours() {
		// Stores a six-hole course directly: after two leading fields comes the hole count 6, then
		// the pars 3, 4, 5, 4, 3, 4 joined by "#", then two six-entry zero lists.
		RuntimeEnvironment.getApplication().getSharedPreferences("tab04data", 0).edit()
				.putStringSet("K", Set.of("00,연습코스,6,3#4#5#4#3#4,0#0#0#0#0#0,0#0#0#0#0#0")).commit();
		Intent intent = new Intent().putExtra("name", "연습").putExtra("key", "K").putExtra("date", "2024/03/10");
		// The intent's key names the preference entry above, and its name and date are what the
		// screen shows.
		ModifyScoreBoard board = Robolectric.buildActivity(ModifyScoreBoard.class, intent).setup().get();

		// Shots stop at 15, and a putt is refused while shots plus putts make 15, so 20 shot taps
		// give 15 and the putt tap is lost.
		tapScore(board, 5);
		press(board, SHOT_UP, 20);
		press(board, PUTT_UP, 1);
		assertEquals(List.of("15", "0", "15"), panel(board));
		// One shot back, to 14, leaves room for only one of the two putt taps, so the sum stays at
		// 15.
		press(board, SHOT_DOWN, 1);
		press(board, PUTT_UP, 2);
		assertEquals(List.of("14", "1", "15"), panel(board));
		// Both counts stop at 0: three putt taps down from 1 and twenty shot taps down from 14
		// give 0 and 0.
		press(board, PUTT_DOWN, 3);
		press(board, SHOT_DOWN, 20);
		assertEquals(List.of("0", "0", "0"), panel(board));
		// Cancel hides the panel without saving, which is why hole 6 still counts as unplayed
		// below.
		board.findViewById(R.id.modifyscoreboard_modifyscore_cancel_btn).performClick();
		assertEquals(View.GONE, board.findViewById(PANEL).getVisibility());

		// Shots and putts for holes 1 to 5, each confirmed in turn; hole 6 stays unplayed.
		int[][] shotsAndPutts = { { 1, 0 }, { 2, 1 }, { 3, 2 }, { 1, 0 }, { 2, 2 } };
		for (int h = 0; h < shotsAndPutts.length; h++) {
			tapScore(board, h);
			press(board, SHOT_UP, shotsAndPutts[h][0]);
			press(board, PUTT_UP, shotsAndPutts[h][1]);
			board.findViewById(CONFIRM).performClick();
		}
		// Score minus par for each hole: 1-3=-2, 3-4=-1, 5-5=0, 1-4=-3 and 4-3=1, then 0-4=-4 for
		// the unplayed hole. A score of 1 takes the hole-in-one colour at any par, and an unplayed
		// hole takes the par-score colour.
		String[] scores = { "-2", "-1", "0", "-3", "1", "-4" };
		int[] colours = { R.color.scoreboard_modify_item_holeinone_color, R.color.scoreboard_modify_item_underpar_color,
				R.color.scoreboard_modify_item_par_color, R.color.scoreboard_modify_item_holeinone_color,
				R.color.scoreboard_modify_item_overpar_color, R.color.scoreboard_modify_item_par_score_color };
		for (int h = 0; h < 6; h++) {
			assertEquals("hole " + (h + 1), scores[h], cells(hole(board, h)).get(3));
			assertEquals("hole " + (h + 1), color(colours[h]), background(hole(board, h)));
		}
		// The totals row sits at index 6, after the six holes: pars 23, scores 1+3+5+1+4 = 14,
		// difference 14 - 23 = -9.
		assertEquals(List.of("Total", "23", "14", "-9"), cells(hole(board, 6)));
	}

	/**
	 * Waits until all five clubs are listed, because the list fills in after the screen opens.
	 */
	static AddScoreBoard openAdd(MainActivity main) {
		main.findViewById(R.id.tab04_scoreboard_add_btn).performClick();
		AddScoreBoard add = follow(main);
		ListView clubs = add.findViewById(R.id.add_scoreboard_list);
		idleUntil(() -> clubs.getCount() == 5);
		return add;
	}

	/**
	 * Builds a fresh row view from the adapter instead of taking a laid-out child, so it works for
	 * any position. A click on it reaches only listeners that the adapter set on the row itself.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Uses the adapter's count, so the result follows the current filter rather than what is on
	 * screen.
	 */
	static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	/**
	 * Every child is cast to ViewGroup, so a child of any other view type throws
	 * ClassCastException.
	 */
	static List<ViewGroup> children(ViewGroup parent) {
		List<ViewGroup> list = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			list.add((ViewGroup) parent.getChildAt(i));
		}
		return list;
	}

	/** A row of the first course: holes, then the totals. */
	static ViewGroup hole(ModifyScoreBoard board, int row) {
		ViewGroup course = (ViewGroup) ((ViewGroup) board.findViewById(R.id.modifyscoreboard_inflate_layout)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) course.findViewById(R.id.scoreboard_view_item_inflate_layout)).getChildAt(row);
	}

	static void tapScore(ModifyScoreBoard board, int hole) {
		hole(board, hole).findViewById(R.id.scoreboard_view_sub_item_score_value_tv).performClick();
	}

	/**
	 * Hole number, par, score and the score-minus-par cell, in that order; the totals row puts
	 * "Total" first.
	 */
	static List<String> cells(View hole) {
		return List.of(text(hole, R.id.scoreboard_view_sub_item_holenum_value_tv), text(hole, R.id.scoreboard_view_sub_item_par_value_tv),
				text(hole, R.id.scoreboard_view_sub_item_score_value_tv), text(hole, R.id.scoreboard_view_sub_item_calc_value_tv));
	}

	/**
	 * Shots, putts and their sum, as the panel shows them.
	 */
	static List<String> panel(ModifyScoreBoard board) {
		return List.of(text(board, R.id.modifyscoreboard_modifyscore_shot_tv), text(board, R.id.modifyscoreboard_modifyscore_putting_tv),
				text(board, R.id.modifyscoreboard_modifyscore_sum_tv));
	}

	static void press(ModifyScoreBoard board, int button, int times) {
		for (int i = 0; i < times; i++) {
			board.findViewById(button).performClick();
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Throws ClassCastException unless the score-minus-par cell's background is a plain
	 * ColorDrawable.
	 */
	static int background(View hole) {
		return ((ColorDrawable) hole.findViewById(R.id.scoreboard_view_sub_item_calc_value_tv).getBackground()).getColor();
	}

	/**
	 * Resolves a colour resource to its ARGB value so it can be compared with
	 * ColorDrawable.getColor.
	 */
	static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}
}
