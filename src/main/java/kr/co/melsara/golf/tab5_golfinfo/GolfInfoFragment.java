/*
 * Shows one golf course's stored details, read through Tab05Data under the keys in dataKeys, in
 * seven text views plus a logo image. When the "state" argument is true, each onResume first runs
 * DownloadThread, which downloads and parses the course data under a progress dialog and then
 * shows it. Otherwise the stored values are shown straight away. ReadData fills the text views by
 * matching index and starts GetImageFILE with the logo URL; that task puts the bitmap, or a
 * loading placeholder, into imgView.
 */
package kr.co.melsara.golf.tab5_golfinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;
import kr.co.melsara.golf.func.MyProgressDialog;
import kr.co.melsara.golf.func.SharedData;

public class GolfInfoFragment extends Fragment {
    /**
     * Indices 0 to 6 match tView. Index 7, LOGO, has no text view and holds the image URL.
     */
    final String[] dataKeys = { "GOLFNAME", "ADDR", "TEL", "HOLE", "AWS", "OPENTIME", "CHARGE", "LOGO" };

    Activity m_act;
    View rootView;
    ImageView imgView;
    TextView telView;
    SharedData sharedData;
    Tab05Data data;
    GolfData golfData;
    /**
     * Defaults to false and is set from the arguments in onCreateView, which runs before onResume
     * reads it.
     */
    boolean state = false;

    final int MAXVIEW = 7;
    TextView[] tView = new TextView[MAXVIEW];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab05_golfinfo_layout, container, false);
        m_act = getActivity();
        initData(); initView();

        if(getArguments()!=null) state = getArguments().getBoolean("state");
        return rootView;
    }

    void initView(){
        tView[0] = rootView.findViewById(R.id.tab05_golfname_tv);
        tView[1] = rootView.findViewById(R.id.tab05_area_tv);
        tView[2] = rootView.findViewById(R.id.tab05_tel_tv);
        tView[3] = rootView.findViewById(R.id.tab05_hole_tv);
        tView[4] = rootView.findViewById(R.id.tab05_aws_tv);
        tView[5] = rootView.findViewById(R.id.tab05_time_tv);
        tView[6] = rootView.findViewById(R.id.tab05_pay_tv);
        telView = rootView.findViewById(R.id.tab05_tel_tv2);
        imgView = rootView.findViewById(R.id.tab05_simbol_iv);
    }

    void initData(){
        sharedData = new SharedData(m_act);
        golfData = new GolfData(m_act);
        data = new Tab05Data(m_act);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(state) new DownloadThread().execute();
        else ReadData();
    }

    void ReadData(){
        for(int i=0; i<dataKeys.length; i++){
            // A value that contains '~' is split across tView[2] and telView; any other value goes
            // whole into tView[2], and telView is cleared.
            if(i==2){   //TEL
                String tel = data.getData(dataKeys[i]);
                if(CheckTelString(tel)){
                    ArrayList<String> temp = new ArrayList<>();
                    DelimTelString(temp, tel);
                    tView[i].setText(temp.get(0));
                    telView.setText(temp.get(1));
                }else{
                    tView[i].setText(tel);
                    telView.setText("");
                }
            }else if(i==7) new GetImageFILE().execute(data.getData(dataKeys[i]));
            else tView[i].setText(data.getData(dataKeys[i]));
        }
    }

    boolean CheckTelString(String tel){
        return tel.indexOf("~")!=-1;
    }

    /**
     * The part from '~' on, with the '~' kept, is the second entry: "123~456" gives "123" and
     * "~456".
     */
    void DelimTelString(ArrayList<String> list, String tel){
        int idx = tel.indexOf("~");
        list.add(tel.substring(0, idx));
        list.add(tel.substring(idx));
    }



    /**
     * flag turns true only when both the download and the parse succeed. ret keeps the download
     * result code, or 4 when the parse fails.
     */
    class DownloadThread extends AsyncTask<String, Object, Object> {
        MyProgressDialog progressDialog;
        boolean flag = false;
        int ret = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = MyProgressDialog.show(m_act, "", "", true, false);
        }

        @Override
        protected Object doInBackground(String... strings) {
            try{
                // The stored area index chooses what gets downloaded, and the same index is then
                // used to read what was downloaded.
                ret = golfData.DownloadGolfInfoXML(sharedData.ReadAreaIndex());
                if(ret==GolfData.DOWNLOAD_SUCCESS){
                    if(golfData.ReadGolfInfoValue(sharedData.ReadAreaIndex()))
                        flag = true;
                    else ret = 4;
                }
            }catch(Exception e){
                // An exception leaves flag false, so onPostExecute takes the failure branch with
                // whatever ret held at that point.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // A rebuilt activity has already lost the dialog's window.
            if(progressDialog!=null && !m_act.isDestroyed()) progressDialog.dismiss();
            // A fragment that has left its activity has no views or resources to show the result in;
            // after a failure the tab still downloads again when it is next shown.
            if(!isAdded()){
                if(!flag) new SharedData(m_act).SetPageState(4, false);
                return;
            }

            if(flag) ReadData();
            else{
                // Only NON_NETWORKSTATUS gets the connection message; every other code gets the
                // general failure message. ret is also passed to the dialog.
                String msg = (ret == GolfData.NON_NETWORKSTATUS) ? getString(R.string.NotConnectErrorMsg) : getString(R.string.FailErrorMsg);
                new G_Dialog().OneButtonErrorDialog(m_act, "\uace8\ud504\ub0a0\uc528", msg, 5, ret);
                new SharedData(m_act).SetPageState(4, false);
            }
        }
    }

    private class GetImageFILE extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap bm = null;
            // Only the bitmap from the last URL is returned; ReadData passes a single URL.
            for (String strUrl : url) bm = downloadImage(strUrl);
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) imgView.setImageBitmap(result);
            else imgView.setImageResource(R.drawable.img_loading);
        }

        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;

            BitmapFactory.Options bo = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at its full size.
            bo.inSampleSize = 1;

            InputStream is;
            try {
                is = getHttpConnection(url);
                // When getHttpConnection returns null, is.close() throws NullPointerException. The
                // catch turns that into null, and onPostExecute then shows the placeholder image.
                bitmap = BitmapFactory.decodeStream(is, null, bo);
                is.close();
            } catch (NullPointerException | IOException e) {
                return null;
            }
            return bitmap;
        }

        /**
         * Returns null for any response other than 200, or when the try block throws, including a
         * failed cast for a URL that is not HTTP. A malformed URL, or a failure in openConnection,
         * throws IOException to the caller instead.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                } else {
                    httpConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stream;
        }
    }
}
