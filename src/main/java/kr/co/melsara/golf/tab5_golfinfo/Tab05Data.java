/*
 * Reads and writes single string values in the private SharedPreferences file "tab05data", one key
 * for each course field. GolfInfoFragment reads these values through its dataKeys.
 */
package kr.co.melsara.golf.tab5_golfinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Tab05Data {
    final static String TAB05KEY = "tab05data";
    final static int SHAREDDATAMODE = Context.MODE_PRIVATE;

    Activity act;

    public Tab05Data(Activity a) { this.act = a;
    }
    private SharedPreferences GetSharedDataCommon() {
        return act.getSharedPreferences(TAB05KEY, SHAREDDATAMODE);
    }

    private SharedPreferences.Editor GetSharedDataEditor() {
        return act.getSharedPreferences(TAB05KEY, SHAREDDATAMODE).edit();
    }

    /**
     * A key that was never written reads as "-", and ReadData shows that as it is.
     */
    public String getData(String keyValue) {
        SharedPreferences data = GetSharedDataCommon();

        return data.getString(keyValue, "-");
    }

    public void setData(String keyValue, String writeValue) {
        SharedPreferences.Editor data = GetSharedDataEditor();
        data.putString(keyValue, writeValue);
        // commit writes the value synchronously, before setData returns.
        data.commit();
    }
}
