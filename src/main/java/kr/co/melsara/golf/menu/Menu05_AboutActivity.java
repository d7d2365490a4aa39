/*
 * Shows an about screen whose two info texts are set into CTextView widgets, which wrap text
 * themselves, plus a close button that finishes the activity.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.CTextView;

public class Menu05_AboutActivity extends Activity {
    
    Context m_context;
    ImageButton cancelBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu05_about_layout);
        
        m_context = getApplicationContext();
        
        initView();
    }
    
    public void initView() {
        
        CTextView conTv = findViewById(R.id.tv_con_info);
        // setText triggers CTextView.onTextChanged, which wraps with the current width; before
        // layout that width is 0, so no lines are built until onMeasure runs with a real width.
        conTv.setText(getString(R.string.menu05_about_row2_con));
        CTextView serTv = findViewById(R.id.tv_ser_info);
        serTv.setText(getString(R.string.menu05_about_row4_con));
        
        cancelBtn = findViewById(R.id.menu05_cancel_btn);
        cancelBtn.setOnClickListener(cancelListener);
    }
    
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
