/*
 * Stores golf course lists and scorecards in the private SharedPreferences file "tab04data" and
 * turns the stored string sets into sorted lists for the scoreboard. setData loads the sets under
 * GOLFNUM, GOLFNAME and GOLFADDR and cuts each entry up to its first '#'. setScoreValueData(key)
 * splits one scorecard's rows into five parallel lists, and it must run before the get_sv*
 * accessors, which read those lists. The SCOREKEY set lists the scorecards, and each stored key
 * names its own set of comma-separated rows. Every write uses commit, which blocks until the file
 * is written.
 */
package kr.co.melsara.golf.tab4_scoreboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Tab04Data {
    final static String TAB04KEY = "tab04data";
    final static int SHAREDDATAMODE = Context.MODE_PRIVATE;

    /**
     * These stay null until setData runs, and they are null again after it if the matching set was
     * never stored.
     */
    ArrayList<String> name;
    ArrayList<String> number;
    ArrayList<String> addr;

    /**
     * These five lists run in parallel, so index i in each comes from the same stored row. Each
     * setScoreValueData call replaces them.
     */
    ArrayList<String> sv_courseName;
    ArrayList<String> sv_holeCount;
    ArrayList<String> sv_parInfo;
    ArrayList<String> sv_shotValue;
    ArrayList<String> sv_puttingValue;

    Activity act;

    public Tab04Data(Activity a) { this.act = a;
    }

    /**
     * Each list is sorted on its full stored strings, prefix included, before the prefix is cut
     * off. The three lists line up by index only when their entries carry matching prefixes.
     */
    public void setData(){
        number = ParsingValueSet(getNumberStringSet());
        name = ParsingValueSet(getNameStringSet());
        addr = ParsingValueSet(getAddressStringSet());
    }

    public void setScoreValueData(String key){
        // Rows look like "prefix,course,holes,par,shots,putts". Fields 1 to 5 are kept and field 0
        // is dropped after sorting, so each row needs at least six comma fields; "00,A,18,p,s,t"
        // adds "A" to sv_courseName.
        ArrayList<String> temp = ParsingValueSetNoDelim(getScoreValueStringSet(key));
        sv_courseName = new ArrayList<>();
        sv_holeCount = new ArrayList<>();
        sv_parInfo = new ArrayList<>();
        sv_shotValue = new ArrayList<>();
        sv_puttingValue = new ArrayList<>();
        for(int i=0; i<temp.size(); i++){
            String[] val = temp.get(i).split(",");
            sv_courseName.add(val[1]); sv_holeCount.add(val[2]); sv_parInfo.add(val[3]); sv_shotValue.add(val[4]); sv_puttingValue.add(val[5]);
        }
    }

    /**
     * A missing set and an empty set both give -1, so 0 is never returned.
     */
    public int getScoreValueSetSize(String key){
        Set<String> set = getScoreValueStringSet(key);
        if(set == null || set.isEmpty()) return -1;
        else return set.size();
    }

    public ArrayList<String> get_svCourseName() { return sv_courseName; }
    public ArrayList<String> get_svHoleCount() { return sv_holeCount; }
    public ArrayList<String> get_svParInfo() { return sv_parInfo; }
    public ArrayList<String> get_svShotValue() { return sv_shotValue; }
    public ArrayList<String> get_svPuttingValue() { return sv_puttingValue; }

    /**
     * An index past the end gives "" instead of throwing; idx must not be negative. The four
     * accessors below follow the same rule.
     */
    public String get_svCourseName(int idx) {
        if(sv_courseName.size()>idx) return sv_courseName.get(idx);
        return "";
    }
    public String get_svHoleCount(int idx) {
        if(sv_holeCount.size()>idx) return sv_holeCount.get(idx);
        return "";
    }
    public String get_svParInfo(int idx) {
        if(sv_parInfo.size()>idx) return sv_parInfo.get(idx);
        return "";
    }
    public String get_svShotValue(int idx) {
        if(sv_shotValue.size()>idx) return sv_shotValue.get(idx);
        return "";
    }
    public String get_svPuttingValue(int idx) {
        if(sv_puttingValue.size()>idx) return sv_puttingValue.get(idx);
        return "";
    }

    public ArrayList<String> getNumberList() { return number; }
    public ArrayList<String> getNameList() { return name; }
    public ArrayList<String> getAddressList() { return addr; }

    private SharedPreferences GetSharedDataCommon() {
        return act.getSharedPreferences(TAB04KEY, SHAREDDATAMODE);
    }

    private SharedPreferences.Editor GetSharedDataEditor() {
        return act.getSharedPreferences(TAB04KEY, SHAREDDATAMODE).edit();
    }

    /**
     * A key that was never written reads as "-".
     */
    private String ReadSharedPrefString(String keyValue) {
        SharedPreferences data = GetSharedDataCommon();

        return data.getString(keyValue, "-");
    }

    private void WriteSharedPrefString(String keyValue, String writeValue) {
        SharedPreferences.Editor data = GetSharedDataEditor();
        data.putString(keyValue, writeValue);
        data.commit();
    }

    /**
     * The count reads as 0 until WriteListCount has stored one.
     */
    public int ReadListCount(){
        SharedPreferences data = GetSharedDataCommon();
        return data.getInt("GOLFLISTCOUNT", 0);
    }
    public void WriteListCount(int count){
        SharedPreferences.Editor data = GetSharedDataEditor();
        data.putInt("GOLFLISTCOUNT", count);
        data.commit();
    }

    /**
     * Returns null, not an empty set, for a key that was never written. ParsingValueSet,
     * ParsingValueSetNoDelim and the SCOREKEY helpers all check for that null.
     */
    Set<String> getStringSet(String key){
        SharedPreferences data = GetSharedDataCommon();
        return data.getStringSet(key, null);
    }
    Set<String> getNumberStringSet(){ return getStringSet("GOLFNUM"); }
    Set<String> getNameStringSet(){ return getStringSet("GOLFNAME"); }
    Set<String> getAddressStringSet(){ return getStringSet("GOLFADDR"); }
    Set<String> getScoreKeyStringSet(){ return getStringSet("SCOREKEY"); }
    Set<String> getScoreValueStringSet(String key){ return getStringSet(key); }

    public void makeStringSet(String key, Set<String> set){
        SharedPreferences.Editor data = GetSharedDataEditor();
        data.putStringSet(key, set);
        data.commit();
    }

    public void makeScoreKeyStringSet(Set<String> set){
        SharedPreferences.Editor data = GetSharedDataEditor();
        data.putStringSet("SCOREKEY", set);
        data.commit();
    }

    /**
     * scoreKey needs at least two elements, because index 0 and index 1 both go into the stored
     * key.
     */
    public void addScoreKeyStringSet(String[] scoreKey, String golfName){
        Set<String> set = getScoreKeyStringSet();
        // A copy is written back: the set that the preferences hand out must not be changed.
        set = (set==null) ? new HashSet<String>() : new HashSet<>(set);

        // Score keys have the form "<scoreKey[0]>#<golfName>#<scoreKey[1]>". delScoreKeyStringSet
        // matches on the first field only.
        set.add(String.format(Locale.getDefault(), "%s#%s#%s", scoreKey[0], golfName, scoreKey[1]));
        makeScoreKeyStringSet(set);
    }

    public void delScoreKeyStringSet(String scoreKey){
        // With no SCOREKEY set stored, nothing is written.
        if(getScoreKeyStringSet()==null) return;
        ArrayList<String> temp = new ArrayList<>(getScoreKeyStringSet());
        // Every key whose first '#'-separated field equals scoreKey is dropped from the list.
        for(int i=0; i<temp.size(); i++) if(temp.get(i).split("#")[0].equals(scoreKey)) temp.remove(i--);
        // The set is written back even when nothing matched.
        makeScoreKeyStringSet(new HashSet<>(temp));
    }

    public void makeScoreValueStringSet(String key, Set<String> set){
        SharedPreferences.Editor data = GetSharedDataEditor();
        data.putStringSet(key, set);
        data.commit();
    }

    /**
     * Rows are matched on field 1, the course name. Only the first match is replaced, and when
     * nothing matches the same rows are written back unchanged.
     */
    public void ModifyScoreValueStringSet(String key, String scoreValue, String courseName){
        ArrayList<String> list = ParsingValueSetNoDelim(getScoreValueStringSet(key));

        for(int i=0; i<list.size(); i++){
            String str = list.get(i).split(",")[1];
            if(str.equals(courseName)){
                list.remove(i);
                // The replacement gets a two-digit prefix from that position, for example position
                // 3 becomes "03,<scoreValue>". scoreValue must carry the course name first so the
                // field-1 lookup still finds it.
                list.add(String.format(Locale.getDefault(), "%02d,%s", i, scoreValue));
                break;
            }
        }
        makeScoreValueStringSet(key, new HashSet<>(list));
    }

    /**
     * Returns "yyyyMMddHHmmss#yyyy/MM/dd", a timestamp to the second and a display date, both in
     * Seoul time whatever the device's zone. Two calls within the same second give equal keys.
     */
    public String makeScoreKey(){
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        SimpleDateFormat keyFmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date date = new Date(calendar.getTimeInMillis());
        // Without this, both formatters would use the device's default zone and could print a
        // different time or day.
        keyFmt.setTimeZone(calendar.getTimeZone());
        fmt.setTimeZone(calendar.getTimeZone());

        return String.format(Locale.getDefault(), "%s#%s", keyFmt.format(date), fmt.format(date));
    }

    /**
     * Cuts each entry up to its first '#', so "3#Name" becomes "Name"; an entry with no '#' is
     * kept whole, and a null set gives null. The sort compares text, so "10#..." comes before
     * "2#...".
     */
    ArrayList<String> ParsingValueSet(Set<String> set){
        ArrayList<String> result = null;
        String delim = "#";
        int index;
        if(set!=null){
            result = new ArrayList<>(set);
            Collections.sort(result);
            for(int i=0; i<result.size(); i++){
                if((index=result.get(i).indexOf(delim))!=-1)
                    result.set(i, result.get(i).substring(index+1));
            }
        }
        return result;
    }

    /**
     * Works the same way with a delimiter chosen by the caller; only the text up to its first
     * occurrence is cut.
     */
    ArrayList<String> ParsingValueSet(Set<String> set, String delim){
        ArrayList<String> result = null;
        int index;
        if(set!=null){
            result = new ArrayList<>(set);
            Collections.sort(result);
            for(int i=0; i<result.size(); i++){
                if((index=result.get(i).indexOf(delim))!=-1)
                    result.set(i, result.get(i).substring(index+1));
            }
        }
        return result;
    }

    /**
     * Sorts only and keeps each row's prefix, so rows come out in the order of their leading field
     * 0.
     */
    ArrayList<String> ParsingValueSetNoDelim(Set<String> set){
        ArrayList<String> result = null;
        if(set!=null){
            result = new ArrayList<>(set);
            Collections.sort(result);
        }
        return result;
    }
}
