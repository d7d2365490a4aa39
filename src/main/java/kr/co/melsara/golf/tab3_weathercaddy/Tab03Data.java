/*
 * Stores golf reservations and their alarm-key bookkeeping in a private SharedPreferences file,
 * and reads back cached hourly weather values for display. Each reservation is one '#'-joined
 * string inside the RESERVEKEY string set; setData sorts these and splits them into six parallel
 * lists that the get*Value getters read by position. getReserveData loads seven '#'-joined weather
 * strings into parallel arrays that the unit-appending getters index. Alarm keys live in a
 * separate ALARMKEY set as even numbers, each reserving a pair of request codes. Time checks use
 * the Asia/Seoul zone and the yyyyMMddHHmmss layout that reservation keys are built from.
 */
package kr.co.melsara.golf.tab3_weathercaddy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import kr.co.melsara.golf.R;

public class Tab03Data {

    /**
     * Set only by setData when a stored set exists; it is not reset when none is stored.
     */
    int reserveCount = 0;
    /**
     * Parallel lists filled by setData, where one index refers to the same record in all six. They
     * stay null until setData runs, so the get*Value getters need it called first.
     */
    ArrayList<String> key;
    ArrayList<String> time;
    ArrayList<String> name;
    ArrayList<String> number;
    ArrayList<String> date;
    ArrayList<String> imgUrl;

    static final String TAB03KEY = "tab03data";
    static final int SHAREDDATAMODE = Context.MODE_PRIVATE;

    Activity act = null;

    /**
     * Weather icons looked up by the stored ICON values; index 1 is the fallback when a value is
     * missing.
     */
    TypedArray reserveIcons;

    /**
     * Parallel weather arrays filled by getReserveData, one element per forecast slot; each is
     * null when its preference key is absent.
     */
    String[] mHour;
    String[] mIcon;
    String[] mTemp;
    String[] mHumi;
    String[] mWinds;
    String[] mRainf;
    String[] mRainp;

    public Tab03Data(Activity act) {
        this.act = act;
        reserveIcons = act.getResources().obtainTypedArray(R.array.iconsArr_2x);
    }

    public void setData() {
        key = new ArrayList<String>();
        time = new ArrayList<String>();
        name = new ArrayList<String>();
        number = new ArrayList<String>();
        date = new ArrayList<String>();
        imgUrl = new ArrayList<String>();

        // Entries begin with the 14-digit reservation time followed by the 14-digit creation time,
        // so the string sort orders records by reservation time, then by creation time.
        ArrayList<String> reserveKeyList = ParsingValueSetNoDelim(getReserveKeyStringSet());
        if(reserveKeyList != null) {
            reserveCount = reserveKeyList.size();

            String[] split = null;
            for(int i = 0; i < reserveKeyList.size(); i++) {
                // Field order is key, time, name, number, image URL, then date; an entry with
                // fewer than six fields throws ArrayIndexOutOfBoundsException.
                split = reserveKeyList.get(i).split("#");
                key.add(split[0]);
                time.add(split[1]);
                name.add(split[2]);
                number.add(split[3]);
                imgUrl.add(split[4]);
                date.add(split[5]);
            }
        }
    }

    public boolean checkReserve4Hours(Calendar cal) {
        return checkReserveHours(cal, 4);
    }

    public boolean checkReserve3Days(Calendar cal) {
        return checkReserveHours(cal, 72);
    }

    /**
     * True only when the moment offset hours before cal is still after now. Example: cal at 14:00
     * with offset 4 gives 10:00, so the result is true at 09:30 and false at 10:00.
     */
    private boolean checkReserveHours(Calendar cal, int offset) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        Calendar compare = (Calendar)cal.clone();
        compare.add(Calendar.HOUR_OF_DAY, -offset);
        return compare.getTimeInMillis() > now.getTimeInMillis();
    }

    public int getReserveSize() {
        return reserveCount;
    }

    public String getKeyValue(int p) {
        return key.get(p);
    }

    public String getTimeValue(int p) {
        return time.get(p);
    }

    public String getNameValue(int p) {
        return name.get(p);
    }

    public String getNumberValue(int p) {
        return number.get(p);
    }

    public String getDateValue(int p) {
        return date.get(p);
    }

    public String getImgUrlValue(int p) { return imgUrl.get(p); }

    /**
     * Copies the set into a list sorted in natural String order; returns null, not an empty list,
     * when no set is stored.
     */
    ArrayList<String> ParsingValueSetNoDelim(Set<String> valueSet) {
        ArrayList<String> list = null;
        if(valueSet != null) {
            list = new ArrayList<String>(valueSet);
            Collections.sort(list);
        }
        return list;
    }

    public String getReserveDateTime(String date) {
        SimpleDateFormat mRcvSdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        // Any length other than 14, like an unparsable string, yields the dashed placeholder.
        if(date.length() == 14) {
            try {
                // Parser and calendar share the Seoul zone, so the parsed fields read back exactly
                // as written.
                mRcvSdf.setTimeZone(calendar.getTimeZone());
                calendar.setTime(mRcvSdf.parse(date));

                // A 12-hour clock from Calendar.HOUR (0 to 11): 13:05 comes out as "오후 01:05" and
                // 12:05 as "오후 12:05".
                return String.format(Locale.getDefault(), "%04d년 %02d월 %02d일 %s %02d:%02d", calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE),
                        ((calendar.get(Calendar.AM_PM)==Calendar.AM) ? "오전" : "오후"), (calendar.get(Calendar.HOUR) + 11) % 12 + 1, calendar.get(Calendar.MINUTE));
            } catch (ParseException exp) {
                return "-년 -월 -일 -:-";
            }
        }
        return "-년 -월 -일 -:-";
    }

    public String getReserveDateToDate() {
        return DateFormat.format("yyyyMMddHHmmss",Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"))).toString();
    }

    /**
     * The digits come from the given calendar's fields; WeatherCaddyAddReserve uses this for the
     * reservation time and getReserveDateToDate for the creation time.
     */
    public String getReserveDateToKey(Calendar cal) {
        return DateFormat.format("yyyyMMddHHmmss",cal).toString();
    }

    /**
     * Returns 1 when the reservation time is now or already past, or when the string cannot be
     * parsed; 2 when it lies at least four days after today's midnight; otherwise 0.
     */
    public int checkReserveTime(String currentDate) {
        Calendar nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        Calendar tmpnowCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        // Midnight of the current Seoul day, the start of the four-day window.
        tmpnowCalendar.set(Calendar.HOUR_OF_DAY,0);
        tmpnowCalendar.set(Calendar.MINUTE,0);
        tmpnowCalendar.set(Calendar.SECOND,0);
        tmpnowCalendar.set(Calendar.MILLISECOND,0);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        SimpleDateFormat mRcvSdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        try {
            mRcvSdf.setTimeZone(calendar.getTimeZone());
            calendar.setTime(mRcvSdf.parse(currentDate));

            int timeState = 0;
            if(nowCalendar.getTimeInMillis() >= calendar.getTimeInMillis()) {
                timeState = 1;
            } else if(calendar.getTimeInMillis() - tmpnowCalendar.getTimeInMillis() >= 86400000*4) {
                timeState = 2;
            }

            return timeState;
        } catch (ParseException exp) {
            return 1;
        }
    }

    /**
     * Reads each weather series from the preferences; a missing key leaves its array null, which
     * the getters turn into a dashed value.
     */
    public void getReserveData() {
        mHour = ParsingValue("HOUR");
        mIcon = ParsingValue("ICON");
        mTemp = ParsingValue("TEMP");
        mHumi = ParsingValue("HUMI");
        mWinds = ParsingValue("WINDSPEED");
        mRainf = ParsingValue("RAINFALL");
        mRainp = ParsingValue("RAINPROB");
    }

    private String[] ParsingValue(String key) {
        String value = ReadSharedPrefString(key);
        // split drops trailing empty fields, so an array can be shorter than the separator count
        // suggests; getters must be given a pos within its length.
        return (value != null) ? value.split("#") : null;
    }

    public String getHour(int pos) {
        return ((mHour != null) ? String.format(Locale.getDefault(), "%s시", mHour[pos]) : "-시");
    }

    /**
     * A null or empty element falls back to icon index 1; any other value must parse as an int, or
     * Integer.valueOf throws NumberFormatException.
     */
    public Drawable getIcon(int pos) {
        Drawable draw;
        if(mIcon != null) {
            if(mIcon[pos] == null || mIcon[pos].equals("")) {
                draw = reserveIcons.getDrawable(1);
            } else {
                draw = reserveIcons.getDrawable(Integer.valueOf(mIcon[pos]));
            }
        } else {
            draw = reserveIcons.getDrawable(1);
        }
        return draw;
    }

    public String getTemp(int pos) {
        // Unlike the other unit getters, an empty element also gives the placeholder here.
        return ((mTemp != null && !mTemp[pos].equals("")) ? String.format(Locale.getDefault(), "%s℃", mTemp[pos]) : "-℃");
    }

    public String getHumi(int pos) {
        return ((mHumi != null) ? String.format(Locale.getDefault(), "%s％", mHumi[pos]) : "-％");
    }

    public String getWinds(int pos) {
        return ((mWinds != null) ? String.format(Locale.getDefault(), "%s㎧", mWinds[pos]) : "-㎧");
    }

    public String getRainf(int pos) {
        return ((mRainf != null) ? String.format(Locale.getDefault(), "%s㎜", mRainf[pos]) : "-㎜");
    }

    public String getRainp(int pos) {
        return ((mRainp != null) ? String.format(Locale.getDefault(), "%s％", mRainp[pos]) : "-％");
    }

    private SharedPreferences GetSharedDataCommon() {
        return act.getSharedPreferences(TAB03KEY, SHAREDDATAMODE);
    }

    private SharedPreferences.Editor GetSharedDataEditor() {
        return act.getSharedPreferences(TAB03KEY, SHAREDDATAMODE).edit();
    }

    public String ReadSharedPrefString(String key) {
        return GetSharedDataCommon().getString(key, null);
    }

    Set<String> getStringSet(String key) {
        return GetSharedDataCommon().getStringSet(key, null);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void WriteSharedPrefString(String key, String value) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putString(key, value);
        editor.commit();
    }

    public void makeReserveKeyStringSet(Set<String> makedKeySet) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putStringSet("RESERVEKEY", makedKeySet);
        editor.commit();
    }

    public void makeAlarmKeyStringSet(Set<String> makedKeySet) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putStringSet("ALARMKEY", makedKeySet);
        editor.commit();
    }

    /**
     * Alarm keys are kept as even numbers, and each reservation gets the pair pos and pos+1. The
     * smallest free even value is found by walking the sorted keys while each equals the current
     * candidate. Example: stored 0, 2, 6 moves pos from 0 to 2 to 4, stops at 6 and returns {4,
     * 5}; stored 2 alone returns {0, 1}. The new even key is stored before returning.
     */
    public int[] createAlarmKey() {
        Set<String> alarmKeys = getAlarmKeyStringSet();
        int pos = 0;
        if(alarmKeys != null) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            // Each stored key must be numeric, or Integer.valueOf throws NumberFormatException.
            for (String key : alarmKeys) list.add(Integer.valueOf(key));
            Collections.sort(list);
            // first even key not yet taken, in numeric order
            int index = 0;
            while (index < list.size() && pos == list.get(index)) {
                pos+=2;
                index++;
            }
        }
        int[] keynumArr = {pos,(pos+1)};
        addAlarmKeyStringSet(String.valueOf(pos));
        return keynumArr;
    }

    public Set<String> getAlarmKeyStringSet() {
        return getStringSet("ALARMKEY");
    }

    public void addAlarmKeyStringSet(String newKey) {
        Set<String> alarmKeys = getAlarmKeyStringSet();
        if(alarmKeys == null) {
            alarmKeys = new HashSet<String>();
        } else {
            // A copy is written back: the set that the preferences hand out must not be changed.
            alarmKeys = new HashSet<String>(alarmKeys);
        }
        alarmKeys.add(newKey);
        makeAlarmKeyStringSet(alarmKeys);
    }

    /**
     * A set holds each string once, so at most one entry matches; the set is written back even
     * when none does.
     */
    public void delAlarmKeyStringSet(String delKey) {
        Set<String> alarmKeys = getAlarmKeyStringSet();
        if(alarmKeys != null) {
            ArrayList<String> list = new ArrayList<String>(alarmKeys);
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).equals(delKey)) {
                    list.remove(i);
                }
            }
            makeAlarmKeyStringSet(new HashSet<String>(list));
        }
    }

    public Set<String> getReserveKeyStringSet() {
        return getStringSet("RESERVEKEY");
    }

    public void addReserveKeyStringSet(String newKey) {
        Set<String> reserve = getReserveKeyStringSet();
        if(reserve == null) {
            reserve = new HashSet<String>();
        } else {
            // A copy is written back: the set that the preferences hand out must not be changed.
            reserve = new HashSet<String>(reserve);
        }
        reserve.add(newKey);
        makeReserveKeyStringSet(reserve);
    }

    /**
     * Matches on the first '#' field, which is the reservation key. Nothing is written when no set
     * is stored.
     */
    public void delReserveKeyStringSet(String delKey) {
        if(getReserveKeyStringSet() == null) {
            return;
        }
        ArrayList<String> list = new ArrayList<String>(getReserveKeyStringSet());
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).split("#")[0].equals(delKey)) {
                // Stepping i back keeps the element that shifted into this slot from being
                // skipped.
                list.remove(i--);
            }
        }
        makeReserveKeyStringSet(new HashSet<String>(list));
    }
}
