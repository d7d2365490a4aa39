/*
 * Shows the privacy text from the app's assets and allows the user to continue only while the
 * checkbox is checked. Continuing saves the first-app flag that MainIntroActivity reads, then
 * opens MainActivity.
 */
package kr.co.melsara.golf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kr.co.melsara.golf.func.SharedData;

public class PrivacyStatementActivity extends Activity {

    boolean isChecked = false;

    TextView mPrivacyTv;
    CheckBox mPrivacyCb;
    ImageButton mNextIb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_first_layout);
        initView();
    }

    void initView() {
        mPrivacyTv = findViewById(R.id.tv_privacy);
        mPrivacyCb = findViewById(R.id.cb_privacy);
        mPrivacyCb.setOnCheckedChangeListener(cbOnCheckedListener);
        mNextIb = findViewById(R.id.ib_privacy_next);
        // Starts disabled with no click listener; cbOnCheckedListener is the only place that
        // enables it.
        mNextIb.setOnClickListener(null);
        mNextIb.setEnabled(false);
        mNextIb.setImageResource(R.drawable.img_privacy_next_off);
        // post defers loading until the view is attached. The inner runOnUiThread runs at once
        // because post already runs on the UI thread, so the asset is read on the UI thread.
        mPrivacyTv.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPrivacyTv.setText(ReadTextFile("privacy.txt"));
                    }
                });
            }
        });
    }

    CheckBox.OnCheckedChangeListener cbOnCheckedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            // The listener, image and enabled state change together, so the button never takes
            // clicks while it is shown as off.
            if( isCheck ) {
                mNextIb.setOnClickListener(nextOnclickListener);
                mNextIb.setImageResource(R.drawable.btn_privacy_next);
                mNextIb.setEnabled(true);
            } else {
                mNextIb.setOnClickListener(null);
                mNextIb.setImageResource(R.drawable.img_privacy_next_off);
                mNextIb.setEnabled(false);
            }
        }
    };

    View.OnClickListener nextOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // first app true
            new SharedData(PrivacyStatementActivity.this).SetFirstApp(true);
            // The flag is saved before MainActivity starts, so the next MainIntroActivity run
            // skips this screen.
            startActivity(new Intent(PrivacyStatementActivity.this, MainActivity.class));
            finish();
        }
    };

    /**
     * Reads "txt/"+filename from assets into a buffer sized by available(), decodes it with the
     * platform default charset, and returns "" if the file is missing or unreadable, which leaves
     * the text view empty.
     */
    public String ReadTextFile(String filename) {
        try {
            InputStream is = getAssets().open("txt/"+filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        } catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }

        return "";
    }
}
