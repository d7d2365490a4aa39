/*
 * Lists five golf technique videos and opens the tapped one in ViewVideoActivity. onCreate loads
 * each row's URL from string resources, then tags each link layout with its index and shares one
 * click listener. On a tap the listener checks connectivity: on Wi-Fi it starts the video at once,
 * on mobile data it first asks for confirmation with a two-button dialog, and with neither it
 * shows an error dialog. The URL reaches the player through the "VIDEO_URL" extra.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;

public class Menu02_WeatherGolfTechnicActivity extends Activity {
    
    Context m_context;
    String m_packageName;
    
    /**
     * Index of the row last tapped on mobile data, read by the confirmation dialog's positive
     * button.
     */
    int g_index = 0;
    
    private final static int MAXLINK = 5;
    
    /**
     * Value compared with CheckNetworkState's result to mean the device has a network.
     */
    private final static boolean NETWORKISCONNECTED = true;
    private String[] url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu02_weathergolftechnic_layout);
        
        m_packageName = getPackageName();
        m_context = getApplicationContext();
        
        url = new String[MAXLINK];
        
        getVideoUrl();
        initView();
    }
    
    /*-----------------------------
     * getVideoUrl()
     * 
     * 동영상 url을 가져온다.
     * -----------------------------*/
    private void getVideoUrl() {
        // index 0 pairs with row 1, so url[0] comes from the string
        // "menu02_weathergolftechnic_row01_mov_url"; each of the five strings must exist, since
        // getString fails for an id that was not found.
        for(int index = 0, row = 1; index < MAXLINK; index++, row++) {
            // string 리소스 아이디
            int urlId = getResources().getIdentifier("menu02_weathergolftechnic_row0" + row + "_mov_url", "string", m_packageName);
            // url 리소스 가져오기
            url[index] = getResources().getString(urlId);
        }
    }
    
    /*-----------------------------
     * initView()
     * 
     * View 초기화
     * -----------------------------*/
    public void initView() {
        
        ImageButton cancelBtn = findViewById(R.id.menu02_cancel_btn);
        cancelBtn.setOnClickListener(cancelListener);
        
        LinearLayout linkLayout;
        int id;
        for(int index = 0, row = 1; index < MAXLINK; index++, row++) {
            // layout의 리소스 아이디
            id = getResources().getIdentifier("menu02_weathergolftechnic_row0" + row, "id",m_packageName);
            linkLayout = findViewById(id);
            // The tag is the index into url, which links the tapped row to its address.
            linkLayout.setTag(index);
            linkLayout.setOnClickListener(linkListener);
        }
    }
    
    /*-----------------------------
     * linkLayout 설정 Listener()
     * 
     * linkLayout 설정 Listener
     * 
     * -----------------------------*/
    private final View.OnClickListener linkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            int index = (Integer) v.getTag();
            
            // 1. Network 상태 체크
            if(CheckNetworkState() == NETWORKISCONNECTED) {
                
                // wifi인 경우
                if(CheckWifiState() == true) {
                    
                    Intent intent = new Intent(m_context, ViewVideoActivity.class);
                    intent.putExtra("VIDEO_URL", url[index]);
                    startActivity(intent);
                } else {                  // mobile인 경우
                    
                    // Stored in a field so the dialog's callback, which runs later, opens the row
                    // that was tapped.
                    g_index = index;
                    
                    G_Dialog gd = new G_Dialog();
                    // Only the positive button starts the video; the negative one just closes the
                    // dialog through G_Dialog's cancelListener.
                    gd.TwoButtonDialog(Menu02_WeatherGolfTechnicActivity.this, "골프날씨" , getString(R.string.ConnectMobileMsg), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            
                            Intent intent = new Intent(m_context, ViewVideoActivity.class);
                            intent.putExtra("VIDEO_URL", url[g_index]);
                            startActivity(intent);
                        }
                    });
                }
            } else {                    // Network error
             
                G_Dialog gd = new G_Dialog();
                // Appends the code 8 and 1, shown to the user as "(81)".
                gd.OneButtonErrorDialogSimple(Menu02_WeatherGolfTechnicActivity.this, "골프날씨", getString(R.string.NotConnectErrorMsg),8, 1);
            }
        }
    };
    
    /*-----------------------------
     * Cancel Button 클릭 Listener
     * 
     * Cancel Button 클릭 Listener
     * -----------------------------*/
    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /*-----------------------------
     * WiFi 상태 조사 메소드()
     * 
     * WiFi 상태 조사 메소드
     * 
     * 조건
     *  - WiFi-CONNECTED or CONNECTING
     *  - 기타
     * 
     * -----------------------------*/
    public boolean CheckWifiState() {
        // The initial true is overwritten on every normal return: by the state test, or by false
        // when something in the try throws NullPointerException.
        boolean retVal = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            
            // getNetworkInfo returns null when the device has no Wi-Fi network type, in which case
            // getState throws and the catch reports false.
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi =  ni.getState();
            // CONNECTING counts as connected, so only DISCONNECTED, DISCONNECTING, SUSPENDED and
            // UNKNOWN give false.
            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                //  Wifi
                retVal = true;
            } else {
                //  others
                retVal = false;
            }
        } catch(NullPointerException e) {
            retVal = false;
        }
        
        return retVal;
    }
    
    /*-----------------------------
     * Mobile 상태 조사 메소드()
     * 
     * Mobile 상태 조사 메소드
     * 
     * 조건
     *  - CONNECTED or CONNECTING
     *  - 기타
     * 
     * -----------------------------*/
    public boolean CheckMobileState() {
        boolean retVal = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same pattern as CheckWifiState, for the mobile network type; a null info or any
            // state other than CONNECTED or CONNECTING gives false.
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
            NetworkInfo.State mobile = ni.getState();
            if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                // mobile
                retVal = true;
            } else {
                // others
                retVal = false;
            }
            
        } catch(NullPointerException e) {
            retVal = false;
        }
        
        return retVal;
    }
    
    /*-----------------------------
     * 네트워크 상태 조사 메소드()
     * 
     * 네트워크 상태 조사 메소드
     * 
     * 조건
     *  - CONNECTED or CONNECTING
     *  - 기타
     * 
     * -----------------------------*/
    public boolean CheckNetworkState() {
        boolean retVal = true;
        
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            
            // wifi state check
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = ni.getState();
            // Wi-Fi is tried first; mobile data is only queried when Wi-Fi is neither connected
            // nor connecting, and either being up yields true.
            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                //  Wifi
                retVal = true;
            } else {
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                
                NetworkInfo.State mobile = ni.getState();
                if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    // mobile
                    retVal = true;
                } else {
                    // others
                    retVal = false;
                }
            }
            
        } catch(NullPointerException e) {
            retVal = false;
        }
        
        return retVal;
    }
}
