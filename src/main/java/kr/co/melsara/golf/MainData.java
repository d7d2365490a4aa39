/*
 * Rebuilds region and area lists saved in the private "maindata" SharedPreferences file, serves
 * them by position, and sends the user to other apps or to their store pages. DataInit must run
 * before the position getters. It pairs the sorted "HEADER" and "HEADERCNT" entries into headerArr
 * and cntArr, then loads each region's area strings into valueMap under the region name. This
 * keeps the two lists index-aligned and gives each header name a list. The link methods read the
 * R.integer.STORE resource to pick a store intent, and checkPackage chooses between launching an
 * installed package and showing one of those dialogs.
 */
package kr.co.melsara.golf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kr.co.melsara.golf.func.G_Dialog;

public class MainData {
    /**
     * Used for SharedPreferences, resources, dialogs and starting activities, so every method here
     * needs it set.
     */
    Activity act;
    final String KEY = "maindata";
    final int SHAREDDATAMODE = Activity.MODE_PRIVATE;

    // 헤더 이름과 헤더 값 수
    ArrayList<String> headerArr = new ArrayList<String>();
    /**
     * Parallel to headerArr: cntArr.get(i) is how many areas of headerArr.get(i) were loaded, and
     * DataInit keeps both lists the same length even when it stops early.
     */
    ArrayList<Integer> cntArr = new ArrayList<Integer>();

    // 리스트 값
    HashMap<String, ArrayList<AreaListValue>> valueMap = new HashMap<String, ArrayList<AreaListValue>>();

    public MainData(Activity _act) {
        act = _act;
    }

    /**
     * Package names that checkPackage recognises; each one maps to one of the *_LinkMarket
     * methods.
     */
    private static final String PENSIAN = "kr.co.melsara.pensian";
    private static final String WEATHERSHOP = "kr.co.melsara.weathershop";
    private static final String MELSARA = "kr.co.melsara";
    private static final String KWEATHERAIR = "kr.co.melsara.air";
    private static final String KWEATHERPRO = "kr.co.melsara.vip";

    /**
     * Compared against R.integer.STORE in the link methods; a resource value outside 0 to 4 takes
     * the default branch, which builds the same intent as PLAYSTORE.
     */
    private final int PLAYSTORE = 0;
    private final int OLLEHSTORE = 1;
    private final int TSTORE = 2;
    private final int OZSTORE = 3;
    private final int SAMSUNGSTORE = 4;

    public void DataInit() {
        // Copied into lists because sets returned by getStringSet must not be modified, and
        // sorting and indexing need a list.
        ArrayList<String> headerSet = new ArrayList<String>(getHeaderSet());
        ArrayList<String> cntSet = new ArrayList<String>(getHeaderCntSet());
        // Header i is paired with count i purely by sorted position, so both sets must sort into
        // matching order. Example: headers {"1#Bbb","0#Aaa"} sort to "0#Aaa","1#Bbb" and counts
        // {"1#3","0#5"} sort to "0#5","1#3", so Aaa gets 5 areas and Bbb gets 3. Sorting compares
        // strings, so "10#..." comes before "2#...". With no headers the loop runs zero times.
        if( !headerSet.isEmpty() ) {
            Collections.sort(headerSet);
            Collections.sort(cntSet);
        }
        // Any exception stops the load: a missing "#" field, a count that is not a number, a
        // missing area set, or fewer areas than the count. Regions loaded before the exception
        // stay; the one that failed is dropped with its count.
        try {
            for(int i = 0; i < headerSet.size(); i++) {
                // 헤더 값 저장
                headerArr.add(GetValueSplitS(headerSet.get(i)));
                // 값 갯수 저장
                cntArr.add(GetValueSplitI(cntSet.get(i)));
                // 지역 리스트 저장
                ArrayList<AreaListValue> temp = new ArrayList<AreaListValue>();
                // The area set is stored under the region name, which is the text after "#" in the
                // header entry; a missing key gives null and the ArrayList copy throws.
                ArrayList<String> arealist = new ArrayList<String>(getStringSet(headerArr.get(i)));
                // Areas are sorted as strings and only the first cntArr.get(i) are kept; any
                // beyond the count are ignored, while fewer than the count throws
                // IndexOutOfBoundsException.
                Collections.sort(arealist);
                for(int j = 0; j < cntArr.get(i); j++) {
                    temp.add(new AreaListValue(arealist.get(j)));
                }
                // 헤더와 값 셋 저장
                valueMap.put(headerArr.get(i), temp);
            }
        } catch(Exception e) {
            // With distinct region names, valueMap.size() is the number of regions finished before
            // the failure. The failing region may have added its header without its count (when
            // the count does not parse) or both; trimming each list to that size handles either
            // case, and an empty range clears nothing.
            headerArr.subList(valueMap.size(), headerArr.size()).clear();
            cntArr.subList(valueMap.size(), cntArr.size()).clear();
        }
    }

    /**
     * Returns the field after the first "#": "0#Aaa" gives "Aaa", text after a second "#" is
     * dropped, and an entry with no "#" throws ArrayIndexOutOfBoundsException.
     */
    String GetValueSplitS(String ret) {
        return ret.split("#")[1];
    }

    /**
     * Same split, parsed as an int: "0#5" gives 5, and a non-numeric field throws
     * NumberFormatException, which DataInit catches.
     */
    int GetValueSplitI(String ret) {
        return Integer.valueOf(ret.split("#")[1]);
    }

    /**
     * Both accessors open the same "maindata" file in private mode, so what the editor writes is
     * what the getters read.
     */
    SharedPreferences GetSharedDataCommon() {
        return act.getSharedPreferences(KEY, SHAREDDATAMODE);
    }

    SharedPreferences.Editor GetSharedDataEditor() {
        return act.getSharedPreferences(KEY, SHAREDDATAMODE).edit();
    }

    public Set<String> getStringSet(String key) {
        return GetSharedDataCommon().getStringSet(key, null);
    }

    /**
     * commit() writes synchronously before returning, so a DataInit call right afterwards sees the
     * new set.
     */
    public void makeStringSet(String key, Set<String> Value) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putStringSet(key, Value);
        editor.commit();
    }

    public void makeHeaderSet(Set<String> Value) {
        makeStringSet("HEADER", Value);
    }

    /**
     * The empty-set default lets DataInit run with nothing saved and load no regions;
     * getHeaderCntSet below uses the same default.
     */
    public Set<String> getHeaderSet() {
        return GetSharedDataCommon().getStringSet("HEADER", new HashSet<String>());
    }

    public void makeHeaderCntSet(Set<String> Value) {
        makeStringSet("HEADERCNT", Value);
    }

    public Set<String> getHeaderCntSet() {
        return GetSharedDataCommon().getStringSet("HEADERCNT", new HashSet<String>());
    }

    /**
     * Returns "-" when the key was never set.
     */
    public String getData(String key) {
        return GetSharedDataCommon().getString(key, "-");
    }

    public void setData(String key, String Value) {
        SharedPreferences.Editor editor = GetSharedDataEditor();
        editor.putString(key, Value);
        editor.commit();
    }

    /**
     * Number of regions DataInit loaded; 0 before DataInit or when nothing is saved.
     */
    public int GetHeaderSize() {
        if(headerArr != null) {
            return headerArr.size();
        }
        return 0;
    }

    /**
     * pos must be below GetHeaderSize(), or ArrayList throws.
     */
    public String GetHeaderName(int pos) {
        return headerArr.get(pos);
    }

    /**
     * Returns 0 only while no counts are loaded; once any are, an out-of-range pos throws instead.
     */
    public int GetHeaderValueCnt(int pos) {
        int cnt = 0;
        if(cntArr != null) {
            if(cntArr.size() != 0) {
                cnt = cntArr.get(pos);
            }
        }
        return cnt;
    }

    /**
     * Finds the region name by position, then the area by position in that region's list; valuepos
     * must be below GetHeaderValueCnt(headerpos). The name and URL getters below resolve the same
     * way.
     */
    public int GetAreaNum(int headerpos, int valuepos) {
        return valueMap.get(headerArr.get(headerpos)).get(valuepos).GetNum();
    }

    public String GetAreaName(int headerpos, int valuepos) {
        return valueMap.get(headerArr.get(headerpos)).get(valuepos).GetName();
    }

    public String GetAreaUrl(int headerpos, int valuepos) {
        return valueMap.get(headerArr.get(headerpos)).get(valuepos).GetUrl();
    }

    /**
     * One area parsed from a "#"-separated entry; it is an inner class, so each instance is tied
     * to a MainData.
     */
    public class AreaListValue {
        // Name
        private String name;
        // 값
        private int num;
        // URL
        private String url;

        /**
         * Field 0 is ignored, and fields 1 to 3 are the value, name and URL; for example
         * "x#12#Name#url" gives num 12. Fewer than four fields throws
         * ArrayIndexOutOfBoundsException and a non-numeric field 1 throws NumberFormatException,
         * and either ends DataInit's load.
         */
        public AreaListValue(String temp) {
            String[] r = temp.split("#");
            // 1 : 값
            SetNum(r[1]);

            // 2 : Name
            SetName(r[2]);

            // 3 : URL
            SetUrl(r[3]);
        }

        void SetNum(int _num) {
            this.num = _num;
        }

        void SetNum(String _num) {
            this.num = Integer.valueOf(_num);
        }

        void SetName(String _name) { this.name = _name; }

        void SetUrl(String _url) { this.url = _url; }

        int GetNum() { return this.num; }

        String GetName() { return this.name; }

        String GetUrl() { return this.url; }
    }

    /**
     * Shows a dialog whose only button opens the KWEATHERPRO store page chosen by R.integer.STORE;
     * closing the dialog any other way starts nothing.
     */
    void Pro_LinkMarket() {
        new AlertDialog.Builder(act)
                .setTitle("알림").setMessage("케이웨더Pro가 설치되어 있지 않습니다.")
                .setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = null;
                        switch (act.getResources().getInteger(R.integer.STORE)) {
                            case OLLEHSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + KWEATHERPRO));
                                break;
                            case TSTORE:
                                marketIntent = new Intent();
                                marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The TSTORE branch targets an explicit component with the
                                // COLLAB_ACTION action, passing the product path as a byte-array
                                // extra plus a requester extra; the other branches are plain
                                // ACTION_VIEW URIs.
                                marketIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                                marketIntent.setAction("COLLAB_ACTION");
                                marketIntent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000041602/0".getBytes());
                                marketIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                                break;
                            case OZSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://kr.lgworld.com/ui/p.dev?i=PAP000002621"));
                                break;
                            case SAMSUNGSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("samsungapps://ProductDetail/" + KWEATHERPRO));
                                break;
                            case PLAYSTORE:
                            default:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + KWEATHERPRO));
                                break;
                        }
                        act.startActivity(marketIntent);
                    }
                }).show();
    }

    private final String MARKET_LINK_MSG_FORMAT = "앱 다운로드를 위해 마켓으로 이동하시겠습니까?";
    void Free_LinkMarket() {
        // G_Dialog.TwoButtonDialog receives this listener and decides which button fires it. The
        // listener ignores which, so that button opens the MELSARA store page.
        new G_Dialog().TwoButtonDialog(act, "골프날씨", "케이웨더 날씨가 설치되어 있지 않습니다.\n" + MARKET_LINK_MSG_FORMAT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntent = null;
                switch (act.getResources().getInteger(R.integer.STORE)) {
                    case OLLEHSTORE:
                        marketIntent = new Intent();
                        // This intent has no action or data, only a MIME type and product extras,
                        // so it is matched by type.
                        marketIntent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
                        marketIntent.putExtra("CONTENT_TYPE", "APPLICATION");
                        marketIntent.putExtra("P_TYPE", "c");
                        marketIntent.putExtra("P_ID", "51200004994851");
                        marketIntent.putExtra("N_ID", "A");
                        break;
                    case TSTORE:
                        marketIntent = new Intent();
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        marketIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                        marketIntent.setAction("COLLAB_ACTION");
                        marketIntent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000030953/0".getBytes());
                        marketIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                        break;
                    case OZSTORE:
                        marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://kr.lgworld.com/ui/p.dev?i=PAP000002618"));
                        break;
                    case SAMSUNGSTORE:
                        marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("samsungapps://ProductDetail/" + MELSARA));
                        break;
                    case PLAYSTORE:
                    default:
                        marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + MELSARA));
                        break;
                }
                // Added after the switch so that every branch gets them; FLAG_ACTIVITY_NEW_TASK
                // starts the store activity in its own task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                act.startActivity(marketIntent);
            }
        });
    }

    /**
     * Same two-button flow as Free_LinkMarket, for KWEATHERAIR.
     */
    void Air_LinkMarket() {
        new G_Dialog().TwoButtonDialog(act, "골프날씨", "에어가드K가 설치되어 있지 않습니다.\n" + MARKET_LINK_MSG_FORMAT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntent = null;
                switch(act.getResources().getInteger(R.integer.STORE)) {
                    case OLLEHSTORE :
                        marketIntent = new Intent();
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        marketIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                        marketIntent.setAction("COLLAB_ACTION");
                        marketIntent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000669839/0".getBytes());
                        marketIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                        break;
                    case TSTORE :
                        marketIntent = new Intent();
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        marketIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                        marketIntent.setAction("COLLAB_ACTION");
                        marketIntent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000669839/0".getBytes());
                        marketIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                        break;
                    case OZSTORE :
                        marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("ozstore://STORE/PID=Q06011163981"));
                        break;
                    case SAMSUNGSTORE :
                        marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + KWEATHERAIR));
                        break;
                    case PLAYSTORE :
                    default :
                        marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + KWEATHERAIR));
                        break;
                }
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                act.startActivity(marketIntent);
            }
        });
    }

    void Shop_LinkMarket() {
        new AlertDialog.Builder(act)
                .setTitle("알림").setMessage("웨더샵이 설치되어 있지 않습니다.")
                .setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = null;
                        switch(act.getResources().getInteger(R.integer.STORE)) {
                            case OLLEHSTORE :
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + WEATHERSHOP));
                                break;
                            case TSTORE :
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + WEATHERSHOP));
                                break;
                            case OZSTORE :
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + WEATHERSHOP));
                                break;
                            case SAMSUNGSTORE :
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + WEATHERSHOP));
                                break;
                            case PLAYSTORE :
                            default :
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + WEATHERSHOP));
                                break;
                        }
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        act.startActivity(marketIntent);
                    }
                }).show();
    }

    void Pensian_LinkMarket() {
        new AlertDialog.Builder(act)
                .setTitle("알림").setMessage("펜시안이 설치되어 있지 않습니다.")
                .setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = null;
                        switch (act.getResources().getInteger(R.integer.STORE)) {
                            case OLLEHSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + PENSIAN));
                                break;
                            case TSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + PENSIAN));
                                break;
                            case OZSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + PENSIAN));
                                break;
                            case SAMSUNGSTORE:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + PENSIAN));
                                break;
                            case PLAYSTORE:
                            default:
                                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + PENSIAN));
                                break;
                        }
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        act.startActivity(marketIntent);
                    }
                }).show();
    }

    /**
     * Passes the title and address to WebActivity as the "title" and "url" extras.
     */
    public void MobileWeb(String title_name, String web_url){
        Intent myIntent = new Intent(act, WebActivity.class);
        myIntent.putExtra("title", title_name);
        myIntent.putExtra("url", web_url);
        act.startActivity(myIntent);
    }

    /**
     * getApplicationInfo only serves as an install check: it throws NameNotFoundException for an
     * absent package, so the launch line runs only for installed ones. In the catch, a name that
     * matches none of the five constants shows nothing.
     */
    public void checkPackage(String packageName) {
        PackageManager pm = act.getPackageManager();

        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            act.startActivity(pm.getLaunchIntentForPackage(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            if( KWEATHERPRO.equals(packageName) ) {
                Pro_LinkMarket();
            } else if( MELSARA.equals(packageName) ) {
                Free_LinkMarket();
            } else if( KWEATHERAIR.equals(packageName) ) {
                Air_LinkMarket();
            } else if( WEATHERSHOP.equals(packageName) ) {
                Shop_LinkMarket();
            } else if ( PENSIAN.equals(packageName) ) {
                Pensian_LinkMarket();
            }
        }
    }
}
