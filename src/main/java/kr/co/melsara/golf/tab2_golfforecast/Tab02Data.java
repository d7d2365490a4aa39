/*
 * Reads a golf forecast snapshot from the private preferences file "tab02data" and formats it for
 * display. getData must run before the getters. It splits the three current-day strings on '#'
 * into field arrays. It also turns the today, tomorrow, day-after and week string sets into sorted
 * lists with each entry's leading "#" prefix removed. Getters pick a day by type or tab (0, 1, 2),
 * or a week row by position, then take a field by fixed index and add a unit or format a yyyyMMdd
 * date.
 */
package kr.co.melsara.golf.tab2_golfforecast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Tab02Data {

	/**
	 * Index 0 is a placeholder because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday),
	 * so the value indexes this array directly; for example, 2 gives "월".
	 */
	final String[] week = {"-", "일", "월", "화", "수", "목", "금", "토"};

	Activity act;

	/**
	 * Field positions in a '#'-split current-day string; field 4 is shown with a ％ suffix and
	 * field 5 with ㎜.
	 */
	final int CURDATEINDEX = 0;
	final int CURICONINDEX = 1;
	final int CURLOWTEMPINDEX = 2;
	final int CURHIGHTEMPINDEX = 3;
	final int CURRAINPINDEX = 4;
	final int CURRAINFINDEX = 5;
	final int CURGOLFINDEX = 6;

	/**
	 * With the sample entry, getIcon returns 0, getLowTemp gives "27℃" and getHighTemp gives
	 * "32℃".
	 */
	final int ICONINDEX = 0;             //"0#27#32"
	final int LTEMPINDEX = 1;
	final int HTEMPINDEX = 2;

	/**
	 * Week rows use the same seven-field order as the current-day strings.
	 */
	final int WEEKDATEINDEX = 0;
	final int WEEKICONINDEX = 1;
	final int WEEKLTEMPINDEX = 2;
	final int WEEKHTEMPINDEX = 3;
	final int WEEKRAINPINDEX = 4;
	final int WEEKRAINFINDEX = 5;
	final int WEEKGOLFINDEX = 6;

	/**
	 * Every read and write in this class goes through this one preferences file.
	 */
	final static String TAB02KEY = "tab02data";
	final static int SHAREDDATAMODE = Context.MODE_PRIVATE;

	/**
	 * These arrays and the lists below stay null until getData runs.
	 */
	String[] curToday = null, curTomorrow, curDaTomorrow;

	ArrayList<String> TodayArr, TomorrowArr, DaTomorrowArr, WeekArr;

	public Tab02Data(Activity act) {
		this.act = act;
	}

	/**
	 * A missing TODATE, TMDATE or ATDATE key reads as "-", which splits to a one-element array, so
	 * the field getters need the full stored string; isOk checks this for today. A missing set
	 * leaves its list null.
	 */
	public void getData() {
		curToday = ParsingValue(ReadSharedPrefString("TODATE"));
		curTomorrow = ParsingValue(ReadSharedPrefString("TMDATE"));
		curDaTomorrow = ParsingValue(ReadSharedPrefString("ATDATE"));
		TodayArr = ParsingValueSet(getStringSet("TODAY"));
		TomorrowArr = ParsingValueSet(getStringSet("TOMORROW"));
		DaTomorrowArr = ParsingValueSet(getStringSet("DATOMORROW"));
		WeekArr = ParsingValueSet(getStringSet("WEEK"));
	}

	//==========================================================================================
	// 공용 메소드
	//==========================================================================================
	public boolean isOk() {
		// Reads preferences directly rather than curToday, so it works before getData; "-" is the
		// default returned when TODATE was never written.
		return !ReadSharedPrefString("TODATE").equals("-");
	}

	//==========================================================================================
	// 현재 메소드
	//==========================================================================================
	public String getCurRainF(int type) {
		String[] tCurr = getCurValue(type);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[CURRAINFINDEX];
		}
		return String.format(Locale.getDefault(), "%s㎜", calcStr);
	}

	public String getCurRainP(int type) {
		String[] tCurr = getCurValue(type);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[CURRAINPINDEX];
		}
		return String.format(Locale.getDefault(), "%s％", calcStr);
	}

	public String getCurHighTemp(int type) {
		String[] tCurr = getCurValue(type);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[CURHIGHTEMPINDEX];
		}
		return String.format(Locale.getDefault(), "%s℃", calcStr);
	}

	public String getCurLowTemp(int type) {
		String[] tCurr = getCurValue(type);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[CURLOWTEMPINDEX];
		}
		return String.format(Locale.getDefault(), "%s℃", calcStr);
	}

	/**
	 * An unknown type falls back to icon 1; a non-numeric stored field throws from ToInteger.
	 */
	public int getCurIcon(int type) {
		String[] tCurr = getCurValue(type);
		String calcStr = "1";
		if (tCurr != null) {
			calcStr = tCurr[CURICONINDEX];
		}
		return ToInteger(calcStr);
	}

	/**
	 * Unknown type yields an empty string.
	 */
	public String getGolfIndex(int type) {
		String[] tCurr = getCurValue(type);
		return (tCurr != null) ? tCurr[CURGOLFINDEX] : "";
	}

	/**
	 * Indexes the getCurValue result directly, so type must be 0–2. The output has an unpadded
	 * month, a two-digit day and the weekday in parentheses. Any date field that is not 8
	 * characters or fails to parse returns the fixed fallback.
	 */
	public String getDate(int type) {
		String[] tCurr = getCurValue(type);
		if (tCurr[CURDATEINDEX].length() == 8) {
			// Calendar and parser share the Asia/Seoul zone, so the parsed midnight maps back to
			// the same calendar day whatever the device zone is.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			sdf.setTimeZone(cal.getTimeZone());
			try {
				cal.setTime(sdf.parse(tCurr[CURDATEINDEX]));
				return String.format(Locale.getDefault(), "%d월 %02d일(%s)", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), week[cal.get(Calendar.DAY_OF_WEEK)]);
			} catch (ParseException e) {
				return "월#01월 01일";
			}
		}

		return "월#01월 01일";
	}

	String[] getCurValue(int type) {
		switch (type) {
			case 0:
				return curToday;
			case 1:
				return curTomorrow;
			case 2:
				return curDaTomorrow;
		}
		return null;
	}

	/**
	 * The arguments go to getValue in swapped order (tab first), and each call re-splits the
	 * entry.
	 */
	public String getHighTemp(int pos, int tab) {
		return String.format(Locale.getDefault(), "%s℃", getValue(tab, pos)[HTEMPINDEX]);
	}

	public String getLowTemp(int pos, int tab) {
		return String.format(Locale.getDefault(), "%s℃", getValue(tab, pos)[LTEMPINDEX]);
	}


	public int getIcon(int pos, int tab) {
		return ToInteger(getValue(tab, pos)[ICONINDEX]);
	}

	/**
	 * temp starts as TodayArr, so a tab other than 0–2 reads today's list. pos beyond the list
	 * size throws from ArrayList.get.
	 */
	String[] getValue(int tab, int pos) {
		ArrayList<String> temp = TodayArr;
		switch (tab) {
			case 0:
				temp = TodayArr;
				break;
			case 1:
				temp = TomorrowArr;
				break;
			case 2:
				temp = DaTomorrowArr;
				break;
		}
		return temp.get(pos).split("#");
	}

	//==========================================================================================
	// 주간 메소드
	//==========================================================================================
	public String getWeekDate(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[WEEKDATEINDEX];
		}
		if (calcStr.length() == 8) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			sdf.setTimeZone(cal.getTimeZone());
			try {
				cal.setTime(sdf.parse(calcStr));
				return String.format(Locale.getDefault(), "%d월 %02d일(%s)", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), week[cal.get(Calendar.DAY_OF_WEEK)]);
			} catch (ParseException e) {
				return "-월 -일(-)";
			}
		}

		return "-월 -일(-)";
	}

	/**
	 * Short "month/day(weekday)" form with no zero padding, with "-/-(-)" as its fallback.
	 */
	public String getWeekDate2(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[WEEKDATEINDEX];
		}
		if (calcStr.length() == 8) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			sdf.setTimeZone(cal.getTimeZone());
			try {
				cal.setTime(sdf.parse(calcStr));
				return String.format(Locale.getDefault(), "%d/%d(%s)", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), week[cal.get(Calendar.DAY_OF_WEEK)]);
			} catch (ParseException e) {
				return "-/-(-)";
			}
		}

		return "-/-(-)";
	}

	public String getWeekRainF(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[WEEKRAINFINDEX];
		}
		return String.format(Locale.getDefault(), "%s㎜", calcStr);
	}

	public String getWeekRainP(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[WEEKRAINPINDEX];
		}
		return String.format(Locale.getDefault(), "%s％", calcStr);
	}

	public String getWeekHighTemp(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[WEEKHTEMPINDEX];
		}
		return String.format(Locale.getDefault(), "%s℃", calcStr);
	}

	public String getWeekLowTemp(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		if (tCurr != null) {
			calcStr = tCurr[WEEKLTEMPINDEX];
		}
		return String.format(Locale.getDefault(), "%s℃", calcStr);
	}

	/**
	 * Returns 0 when the week list is absent.
	 */
	public int getWeekIcon(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "";
		int value = 0;
		if (tCurr != null) {
			calcStr = tCurr[WEEKICONINDEX];
			value = ToInteger(calcStr);
		}
		return value;
	}

	/**
	 * Returns "0" when the week list is absent.
	 */
	public String getWeekGolfIndex(int pos) {
		String[] tCurr = getWeekValue(pos);
		String calcStr = "0";
		if (tCurr != null) {
			calcStr = tCurr[WEEKGOLFINDEX];
		}
		return calcStr;
	}

	/**
	 * Splits the row again on each call; null only when WeekArr was never stored.
	 */
	String[] getWeekValue(int pos) {
		if (WeekArr != null) {
			return ParsingValue(WeekArr.get(pos));
		}
		return null;
	}

	//==========================================================================================
	// 공용 메소드
	//==========================================================================================

	int ToInteger(String str) {
		// Integer.valueOf throws NumberFormatException for non-numeric text such as "-".
		return Integer.valueOf(str);
	}

	public String[] getCurrentToday() {
		return curToday;
	}

	public String[] getCurrentTomorrow() {
		return curTomorrow;
	}

	public String[] getCurrentDaTomorrow() {
		return curDaTomorrow;
	}

	public ArrayList<String> getTodayArray() {
		return TodayArr;
	}

	public ArrayList<String> getTomorrowArray() {
		return TomorrowArr;
	}

	public ArrayList<String> getDaTomorrowArray() {
		return DaTomorrowArr;
	}

	/**
	 * Copies the set before sorting, so the set returned by SharedPreferences is not modified. The
	 * sort is lexicographic on the whole entry, so a leading sort key orders rows only if all keys
	 * have equal width; for example, "10#..." sorts before "2#...".
	 */
	ArrayList<String> ParsingValueSet(Set<String> sInputStr) {
		ArrayList<String> tArr = null;

		if (sInputStr != null) {
			tArr = new ArrayList<String>(sInputStr);

			Collections.sort(tArr);

			for (int i = 0; i < tArr.size(); i++) {
				// Removes everything up to and including the first '#', for example "01#0#27#32"
				// becomes "0#27#32". An entry without '#' is kept whole, because indexOf returns
				// -1 and substring(0) is the full string.
				tArr.set(i, tArr.get(i).substring(tArr.get(i).indexOf("#") + 1));
			}
		}
		return tArr;
	}

	/**
	 * String.split drops trailing empty fields, so "a#b##" yields only two elements.
	 */
	String[] ParsingValue(String sInputStr) {
		return sInputStr.split("#");
	}

	//SharedPrefercence공통
	private SharedPreferences GetSharedDataCommon() {
		return act.getSharedPreferences(TAB02KEY, SHAREDDATAMODE);
	}

	/**
	 * Each call opens a fresh editor, so every write commits on its own.
	 */
	private SharedPreferences.Editor GetSharedDataEditor() {
		return act.getSharedPreferences(TAB02KEY, SHAREDDATAMODE).edit();
	}

	private String ReadSharedPrefString(String key) {
		return GetSharedDataCommon().getString(key, "-");
	}

	public void WriteSharedPrefString(String key, String value) {
		SharedPreferences.Editor prefs = GetSharedDataEditor();
		prefs.putString(key, value);
		// commit writes synchronously and blocks until the value is persisted.
		prefs.commit();
	}

	public Set<String> getStringSet(String key) {
		// Returns null for an absent key, which ParsingValueSet passes through as a null list.
		return GetSharedDataCommon().getStringSet(key, null);
	}

	public void makeStringSet(String strKey, Set<String> strSet) {
		SharedPreferences.Editor prefs = GetSharedDataEditor();
		prefs.putStringSet(strKey, strSet);
		prefs.commit();
	}

}
