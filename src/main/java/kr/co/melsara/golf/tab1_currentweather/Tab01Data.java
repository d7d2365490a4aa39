/*
 * Wraps one private SharedPreferences file named by TAB01KEY, with typed read helpers that fall
 * back to fixed defaults and write helpers that commit each change at once. It also builds five
 * parallel ad lists from the seven keys in adKeys. setAdData must run before any ad getter,
 * because it creates the lists and fills each with one entry per key in adKeys order, so index i
 * means the same ad in every list and in AD_IMAGE_PATH. The last helpers read course data stored
 * under fixed keys.
 */
package kr.co.melsara.golf.tab1_currentweather;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/***********************************************
 * 클래스이름 : Tab01Data
 * 말      풍 : 공유프리퍼런스 데이터 읽기/쓰기 클래스
***********************************************/

public class Tab01Data{
    /** 공유프리퍼런스 퍼미션 변수 및 데이터 변수 **/
    final String TAB01KEY = "tab01data";
    final int SHAREDDATAMODE = Activity.MODE_PRIVATE;
    /**
     * Index-aligned with adKeys: getAdFilename(i) names the image for the ad read from adKeys[i].
     */
    final String AD_IMAGE_PATH[] = {"AD_RAIN.png", "AD_SNOW.png", "AD_HOT.png", "AD_COLD.png", "AD_DRY.png", "AD_SERENITY.png", "AD_UNCONDITIONAL.png"};
    final String adKeys[] = {"AD_RAIN", "AD_SNOW", "AD_HOT", "AD_COLD", "AD_DRY", "AD_SERENITY", "AD_UNCONDITIONAL"};
    /** 광고 데이터 변수 **/
    ArrayList<String> title;
    ArrayList<String> apply;
    ArrayList<String> subcon;
    ArrayList<String> image;
    ArrayList<String> url;

    /**
     * Stays 0 until parsingAdData runs, then holds the key count, 7.
     */
    int ADSIZE = 0;

    Activity act;
    /** 생성자 **/
    public Tab01Data(Activity act){
        this.act = act;
    }

    /**
     * Each call makes fresh lists, so a repeat call rebuilds the ad data rather than appending to
     * it.
     */
    public void setAdData(){
        title = new ArrayList<String>();
        apply = new ArrayList<String>();
        subcon = new ArrayList<String>();
        image = new ArrayList<String>();
        url = new ArrayList<String>();

        parsingAdData();
    }

    public String getAdFilename(int position){
        return AD_IMAGE_PATH[position];
    }

    void parsingAdData(){
        String adData;

        for(int i = 0;i < adKeys.length; i++){
            adData = ReadSharedPrefString(adKeys[i]);
            // A missing key comes back as "-" from ReadSharedPrefString, which passes this check
            // and then ends up as a placeholder, since splitting it gives one part.
            if(adData != null && !adData.equals("")) {
                String splitAdData[] = adData.split("#");

                // The stored value must split into exactly title#apply#subcon#image#url; for
                // example "A#TRUE#B#C#D" fills all five lists. "A#TRUE#B" or "A#TRUE#B#C#" fall to
                // the placeholder, since String.split drops trailing empty parts and leaves four.
                if(splitAdData.length == 5) {
                    title.add(splitAdData[0]);
                    apply.add(splitAdData[1]);
                    subcon.add(splitAdData[2]);
                    image.add(splitAdData[3]);
                    url.add(splitAdData[4]);
                }
                else{
                    // The placeholder keeps all five lists the same length so indexes stay
                    // aligned, and its "FALSE" makes getAdApply return false.
                    title.add("-");
                    apply.add("FALSE");
                    subcon.add("-");
                    image.add("-");
                    url.add("-");
                }
            }
            else{
                title.add("-");
                apply.add("FALSE");
                subcon.add("-");
                image.add("-");
                url.add("-");
            }
        }

        // This equals the list sizes, because every key adds exactly one entry on one of the three
        // paths.
        ADSIZE = adKeys.length;
    }

    public String getSubcon(int position){
        return subcon.get(position);
    }

     public int getAdSize(){
        return ADSIZE;
    }

    public String getAdTitle(int position){
        return title.get(position);
    }

    public boolean getAdApply(int position){
        // Only the exact strings "TRUE" and "true" count; "True", "-" or anything else gives
        // false.
        return apply.get(position).equals("TRUE") || apply.get(position).equals("true");
    }

    public String getAdUrl(int position){
        return url.get(position);
    }

    private SharedPreferences GetSharedDataCommon(){
        return act.getSharedPreferences(TAB01KEY, SHAREDDATAMODE);
    }

    private SharedPreferences.Editor GetSharedDataEditor(){
        return act.getSharedPreferences(TAB01KEY, SHAREDDATAMODE).edit();
    }

    public String ReadSharedPrefString(String key) {
        // A missing key reads as "-", not null.
        return GetSharedDataCommon().getString(key, "-");
    }
    public void WriteSharedPrefString(String key, String data) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putString(key, data);
        // commit writes to storage before returning.
        editor.commit();
    }
    public int ReadSharedPrefInt(String key) {
        // A missing int key reads as 1.
        return GetSharedDataCommon().getInt(key, 1);
    }
    public void WriteSharedPrefInt(String key, int data) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putInt(key, data);
        editor.commit();
    }
    public boolean ReadSharedPrefBoolean(String key) {
        return GetSharedDataCommon().getBoolean(key, false);
    }
    public void WriteSharedPrefBoolean(String key, boolean data) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putBoolean(key, data);
        editor.commit();
    }
    public Set<String> ReadStringSet(String key){
        // A missing key yields a new empty HashSet rather than null.
        return GetSharedDataCommon().getStringSet(key, new HashSet<String>());
    }
    public void makeStringSet(String key, Set<String> strSet){
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putStringSet(key, strSet);
        editor.commit();
    }

    public Set<String> ReadHoleNameSet(){
        return ReadStringSet("NAME");
    }
    public Set<String> ReadHoleCountSet(){
        return ReadStringSet("HOLECNT");
    }
    public boolean ReadAwsFlag(){ return ReadSharedPrefBoolean("FLAG");}
    public String ReadDate(){return ReadSharedPrefString("DATE");}
    public String ReadNowData(){return ReadSharedPrefString("NOW");}
    /**
     * Defaults to 1 when COURSECNT was never written.
     */
    public int ReadCourseCnt(){return ReadSharedPrefInt("COURSECNT");}
}
