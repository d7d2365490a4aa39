/*
 * Reads and writes the app's small settings in one private SharedPreferences file of the given
 * Activity: a first-run flag, a popup flag and key, per-page flags, and the current and previous
 * area index and name. Each public accessor maps to a fixed key and goes through typed helpers
 * that supply a default when the key is absent: false for booleans, -1 for ints and "-" for
 * strings. Every write opens a new editor and calls commit(), which writes synchronously before
 * returning.
 */
package kr.co.melsara.golf.func;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedData {

    private final String SHAREDDATAKEY = "KWEATHERGOLFDATA";
    private final int SHAREDDATAMODE = Activity.MODE_PRIVATE;
    
    /**
     * Number of page flags reset by InitPageState and RefreshPageState, keys PAGESTATE0 through
     * PAGESTATE4.
     */
    private final int MAXPAGE = 5;
    
    private Activity act;
    
    public SharedData(Activity act) {
        this.act = act;
    }
    
    //  get SharedData load
    private SharedPreferences GetSharedDataCommon() {
        return act.getSharedPreferences(SHAREDDATAKEY, SHAREDDATAMODE);
    }
    
    //  get SharedData save
    private SharedPreferences.Editor GetSharedDataEditor() {
        return act.getSharedPreferences(SHAREDDATAKEY, SHAREDDATAMODE).edit();
    }
    
    // bool load
    private boolean ReadSharedPrefboolean(String key) {
        return GetSharedDataCommon().getBoolean(key, false);
    }
    
    // bool write
    private void WriteSharedPrefboolean(String key, boolean value) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // int load
    private int ReadSharedPrefInt(String key) {
        return GetSharedDataCommon().getInt(key, -1);
    }

    // int write
    private void WriteSharedPrefInt(String key, int value) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putInt(key, value);
        editor.commit();
    }
    
    // check popup state
    public boolean CheckPopupState() {
        
        SharedPreferences prefs = GetSharedDataCommon();
        
        // Same key lookup and default as the boolean helper; false when the popup flag was never
        // written.
        return prefs.getBoolean("POPUP", false);
    }
    // make popup state
    public void MakePopupState(boolean state) {
        
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putBoolean("POPUP", state);
        editor.commit();
    }
    
    // load check popup key
    public String getPopupKey() {
        // Returns "-" when no key has been saved.
        return ReadSharedPrefString("POPUPKEY");
    }
    
    // save check popup key
    public void WritePopupKey(String key) {
        WriteSharedPrefString("POPUPKEY", key);
    }

    /*
     * SharedData 클래스
     *  1. 문자열을 읽는다.
     *  2. 문자열을 쓴다.
     * */

    // string load
    private String ReadSharedPrefString(String key) {
        return GetSharedDataCommon().getString(key, "-");
    }
    
    // string write
    private void WriteSharedPrefString(String key, String value) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putString(key, value);
        editor.commit();
    }
    
    // load first
    public boolean ReadFirstApp() {
        return ReadSharedPrefboolean("FIRST");
    }
    
    // save first
    public void SetFirstApp(boolean value) {
        WriteSharedPrefboolean("FIRST", value);
    }
    
    // get page state
    public boolean ReadPageState(int pageNumber) {
        // pageNumber is appended to the key, so page 2 reads "PAGESTATE2"; a number never set
        // reads false.
        return ReadSharedPrefboolean("PAGESTATE" + pageNumber);
    }
    
    // set page state
    public void SetPageState(int pageNumber, boolean value) {
        WriteSharedPrefboolean("PAGESTATE" + pageNumber, value);
    }
    
    // init page state
    public void InitPageState() {
        // Resets each of the MAXPAGE flags to false with its own commit, five writes in all.
        for(int index =0 ; index< MAXPAGE; index++) {
            WriteSharedPrefboolean("PAGESTATE" + index, false);
        }
    }
    
    // refresh page state
    public void RefreshPageState() {
        for(int index = 0 ; index< MAXPAGE; index++) {
            WriteSharedPrefboolean("PAGESTATE" + index, false);
        }
    }
    
    // Area 인덱스 value 조회
    public int ReadAreaIndex() {
        int retVal =  ReadSharedPrefInt("AREAINDEX");
        // An absent key gives -1, which this maps to 0, so callers always get a value of at least
        // 0; a stored 0 and a missing key read the same.
        return (retVal <= 0) ? 0 : retVal;
    }
    
    // Area 인덱스 value write
    public void WriteAreaIndex(int areaIndex) {
        WriteSharedPrefInt("AREAINDEX", areaIndex);
    }
    
    // Area 인덱스 value 조회
    public int ReadOldAreaIndex() {
        int retVal =  ReadSharedPrefInt("OLDAREAINDEX");
        // Same clamping as ReadAreaIndex: missing or negative values read as 0.
        return (retVal <= 0) ? 0 : retVal;
    }
    
    // Area 인덱스 value write
    public void SetOldAreaIndex(int oldAreaIndex) {
        Log.i("CUR", "set old");
        WriteSharedPrefInt("OLDAREAINDEX", oldAreaIndex);
    }
    
    // Area 이름 value 조회
    public String ReadAreaName() {
        String areaName = ReadSharedPrefString("AREANAME");
        // The "-" default marks a missing name, which is replaced here by a fixed default area
        // name.
        return areaName.equals("-") ? "가평베네스트" : areaName;
    }
    
    public void WriteAreaName(String areaName) {
        WriteSharedPrefString("AREANAME", areaName);
    }
}
