package kr.co.melsara.golf.tab1_currentweather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.CTextView;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;

/***********************************************
 * 화면이름 : HoleListActivity
 * 말      풍 : 화면 기본구성 및 이벤트
***********************************************/

public class HoleListActivity extends Activity {
    /** 타이틀 이름 **/
    TextView holeName_tv;
    /** 뷰 추가 레이아웃 변수 **/
    LinearLayout inflateLayout;
    /** inflate 된 레이아웃.. **/
    LinearLayout addLayout[];
    /** 자식뷰 변수 **/
    ImageView icImageView[];
    /** Holelist Item 변수 **/
    ArrayList<Float> degree;
    ArrayList<String> holeImg;
    ArrayList<String> holeNum;
    ArrayList<String> par;
    ArrayList<String> manual;
    /** 타이틀 이름 문자열 변수 **/
    String titleStr = "";
    /** 홀카운트 **/
    int holeCnt = 0;
    /** 현재풍향값 **/
    float curWindd = 0;
    /** 데이터 읽어오기 클래스 **/
    Tab01Data data;
    /** 취소버튼 **/
    ImageButton cancelBtn;

    /**
     * Closing the screen is all the cancel button does; no result is returned to the caller.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /***********************************************
     * 함 수 이름 : onCreate()
     * 매개변수   : savedInstanceState
     * 리 턴 값   : void
     * 기      능 : 화면 생성
     ***********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab01_holelist_layout);

        Intent intent = getIntent();
        if(intent != null){
            titleStr = intent.getStringExtra("title");
            holeCnt = intent.getIntExtra("holecnt", 0);
            // With no "holecnt" extra, holeCnt stays 0, so no rows are read or inflated.
            curWindd = intent.getFloatExtra("windd", 0);
        }

        // Must run before InitView, which reads degree, holeImg, holeNum, par and manual by row
        // index.
        ReadData();
        InitView();
    }
    /***********************************************
     * 함 수 이름 : ReadData()
     * 매개변수   : void
     * 리 턴 값   : void
     * 기      능 : 데이터 읽어오기.
     ***********************************************/
    void ReadData(){
        data = new Tab01Data(HoleListActivity.this);
        // Records come from a string set, which has no order. The sort fixes the row order by
        // whole-string comparison, so a leading "10" sorts before "9".
        ArrayList<String> listdata = new ArrayList<String>(data.ReadStringSet(titleStr));

        Collections.sort(listdata);

        holeNum = new ArrayList<String>();
        par = new ArrayList<String>();
        degree = new ArrayList<Float>();
        holeImg = new ArrayList<String>();
        manual = new ArrayList<String>();

        // Needs at least holeCnt records, or get(i) throws. Each record needs six or more
        // '#'-separated fields, of which field 0 is unused. Field 3 must parse as a float.
        for(int i = 0;i < holeCnt; i++){
            String[]splitData = listdata.get(i).split("#");
            holeNum.add(splitData[1]);
            par.add(splitData[2]);
            degree.add(Float.valueOf(splitData[3]));
            holeImg.add(splitData[4]);
            manual.add(splitData[5]);
        }
    }

    /***********************************************
     * 함 수 이름 : InitView()
     * 매개변수   : void
     * 리 턴 값   : void
     * 기      능 : 위젯 변수 초기화.
     ***********************************************/
    void InitView(){
        holeName_tv = findViewById(R.id.holelist_title_tv);
        holeName_tv.setText(titleStr);

        cancelBtn = findViewById(R.id.holelist_cancel_btn);
        cancelBtn.setOnClickListener(cancelListener);

        inflateLayout = findViewById(R.id.holelist_inflatelayout);
        // Both arrays are sized to holeCnt and are indexed later by onWindowFocusChanged and by
        // each GetImageFILE task.
        addLayout = new LinearLayout[holeCnt];
        icImageView = new ImageView[holeCnt];

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        for(int i = 0;i < holeCnt; i++){
            // Inflating with a null parent drops the item root's layout_ attributes. Row height is
            // set in onWindowFocusChanged instead.
            addLayout[i] = (LinearLayout)inflater.inflate(R.layout.tab01_holelist_item_layout, null);
            ImageView iv = addLayout[i].findViewById(R.id.holelist_item_degree_iv);
            // The arrow and the text on the next line use the same offset, curWindd minus the
            // hole's degree.
            iv.setImageBitmap(RotateImage(curWindd, degree.get(i)));
            ((TextView)addLayout[i].findViewById(R.id.holelist_item_degree_tv)).setText(getDegreeStr(convertRealDegree(curWindd, degree.get(i))));
            icImageView[i] = addLayout[i].findViewById(R.id.holelist_item_coursemap_iv);
            // Each row gets its own task. The row index is passed as a string and parsed back in
            // doInBackground.
            new GetImageFILE().execute(holeImg.get(i), i+"");
            ((TextView)addLayout[i].findViewById(R.id.holelist_item_holename_tv)).setText(String.format(Locale.getDefault(), "%sH / PAR%s",holeNum.get(i), par.get(i)));
            ((CTextView)addLayout[i].findViewById(R.id.holelist_item_manual_tv)).setText(manual.get(i));
            inflateLayout.addView(addLayout[i]);
        }
    }

    /***********************************************
     * 함 수 이름 : RotateImage()
     * 매개변수   : deg, 풍향값
     * 리 턴 값   : 회전된 비트맵 (실패 시 원본 비트맵)
     * 기      능 : 이미지를 회전한다.
     ***********************************************/
    Bitmap RotateImage(float deg, float degBase)
    {
        // For example, deg 30 and degBase 90 give -60, which becomes 300. Inputs in 0..360 yield
        // 0..360.
        float retDeg = deg - degBase;
        if(retDeg < 0)
            retDeg += 360;

        Bitmap rotatedBitmap = null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_windd_ic);
            Matrix matrix = new Matrix();
            matrix.postRotate(retDeg);

            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch(OutOfMemoryError oome){
            // On failure the unrotated icon is returned. If decoding the icon itself failed, the
            // result is null.
            rotatedBitmap = bitmap;
        }
        catch (Exception e){
            rotatedBitmap = bitmap;
        }

        return rotatedBitmap;
    }

    /***********************************************
     * 함 수 이름 : onWindowFocusChanged()
     * 매개변수   : hasFocus
     * 리 턴 값   : void
     * 기      능 : 항목 레이아웃 크기 재지정.
     ***********************************************/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on both focus gain and focus loss. Every row gets the full height of
        // holelist_sizelayout, so one hole fills the visible area.
        RelativeLayout holeListSizeLayout = findViewById(R.id.holelist_sizelayout);
        int height = holeListSizeLayout.getHeight();

        // One params object is shared by all rows.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        for(int i = 0;i < holeCnt; i++){
            addLayout[i].setLayoutParams(layoutParams);
        }

    }

    /***********************************************
     * 함 수 이름 : convertRealDegree()
     * 매개변수   : deg, degBase
     * 리 턴 값   : 보정된 방향값
     * 기      능 : 이미지라이브러리의 방향과 실제 측정방향을 비교해 보정한다.
     ***********************************************/
    float convertRealDegree(float deg, float degBase){
        // Same wrap as RotateImage: 30 - 90 = -60, which becomes 300. Inputs in 0..360 stay within
        // 0..360.
        float retDeg = deg - degBase;
        if(retDeg < 0)
            retDeg += 360;

        return retDeg;
    }

    /***********************************************
     * 함 수 이름 : getDegreeStr()
     * 매개변수   : dg
     * 리 턴 값   : dgStr, 방향문자
     * 기      능 : 방향문자 리턴한다.
     ***********************************************/
    String getDegreeStr(float dg){
        // This is sixteen 22.5° sectors centred on multiples of 22.5. Each boundary belongs to the
        // lower sector; for example, 45 gives 북동 and 11.25 gives 북. Negative values, values above
        // 360 and NaN return "".
        String dgStr = "";

        if(0 <= dg && dg <= 11.25){
            dgStr = "북";
        }else if(11.25 < dg && dg <= 33.75){
            dgStr = "북북동";
        }else if(33.75 < dg && dg <= 56.25){
            dgStr = "북동";
        }else if(56.25 < dg && dg <= 78.75){
            dgStr = "동북동";
        }else if(78.75 < dg && dg <= 101.25){
            dgStr = "동";
        }else if(101.25 < dg && dg <= 123.75){
            dgStr = "동남동";
        }else if(123.75 < dg && dg <= 146.25){
            dgStr = "남동";
        }else if(146.25 < dg && dg <= 168.75){
            dgStr = "남남동";
        }else if(168.75 < dg && dg <= 191.25){
            dgStr = "남";
        }else if(191.25 < dg && dg <= 213.75){
            dgStr = "남남서";
        }else if(213.75 < dg && dg <= 236.25){
            dgStr = "남서";
        }else if(236.25 < dg && dg <= 258.75){
            dgStr = "서남서";
        }else if(258.75 < dg && dg <= 281.25){
            dgStr = "서";
        }else if(281.25 < dg && dg <= 303.75){
            dgStr = "서북서";
        }else if(303.75 < dg && dg <= 326.25){
            dgStr = "북서";
        }else if(326.25 < dg && dg <= 348.75){
            dgStr = "북북서";
        }else if(348.75 < dg && dg <= 360){
            // North is split across both ends of the range.
            dgStr = "북";
        }

        return dgStr;
    }

    /***********************************************
     * 내      부 :
     *  GetImageFILE, AsyncTask.
     *
     *  함 수 이름 : onPostExecute()
     *  매개변수   : bitmap
     *  리 턴 값   : void
     *  기      능 : 백그라운드에서 처리된 데이터를 받는다.
     *
     *  함 수 이름 : downloadImage()
     *  매개변수   : url, 다운로드할 이미지파일 주소
     *  리 턴 값   : bitmap, 다운로드된 이미지 비트맵
     *  기      능 : 이미지 다운로드
     *
     *  함 수 이름 : doInBackground()
     *  매개변수   : param, url 및 이미지뷰 인덱스
     *  리 턴 값   : bitmap, 다운로드된 이미지 비트맵
     *  기      능 : 백그라운드에서 다운로드를 처리한다.
     *
     *  함 수 이름 : getHttpConnection()
     *  매개변수   : urlString, 이미지파일 url
     *  리 턴 값   : inputstream, 이미지파일인풋스트림
     *  기      능 : 이미지 다운로드 url연결
     *
     ***********************************************/
    private class GetImageFILE extends AsyncTask<String, Void, Bitmap> {

        int index = 0;

        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap bitmap = downloadImage(param[0]);
            // The index is set in doInBackground and read in onPostExecute, so it must be parsed
            // before the result is delivered.
            index = Integer.valueOf(param[1]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download leaves the image view as the layout defines it.
            if (bitmap != null) {
                icImageView[index].setImageBitmap(bitmap);
            }
        }

        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream iStream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            bmOptions.inSampleSize = 1;

            try {
                iStream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(iStream, null, bmOptions);
                iStream.close();
                iStream = null;
            } catch (NullPointerException e) {
                return null;
            }catch (IOException e) {
                return null;
            }

            return bitmap;
        }

        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                // The cast assumes an http or https URL. Any other scheme throws
                // ClassCastException, which the generic catch absorbs, and null is returned.
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                // Only a 200 response yields a stream. Any other code returns null.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                } else {
                    httpConnection.disconnect();
                }
            } catch(UnknownHostException ex){
                final G_Dialog dlg = new G_Dialog();
                // An unknown host shows the error dialog, on the UI thread, and null is returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlg.OneButtonErrorDialog(HoleListActivity.this, "골프날씨", getString(R.string.FailErrorMsg), 7, GolfData.NON_CONNECTSERVER);
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return stream;
        }
    }
}
