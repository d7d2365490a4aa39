/*
 * Shows a golf index information screen from a fixed layout; the only wiring is the close button,
 * whose listener finishes the activity.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import kr.co.melsara.golf.R;

public class Menu03_GolfIndexInfoActivity extends Activity {
    
    Context m_context;
    ImageButton cancelBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu03_golfindexinfo_layout);
        
        m_context = getApplicationContext();
        
        initView();
    }
    
    public void initView() {
        
        // The layout must contain menu03_cancel_btn, since the result is used without a null
        // check.
        cancelBtn = findViewById(R.id.menu03_cancel_btn);
        cancelBtn.setOnClickListener(cancelListener);
    }

    private final View.OnClickListener cancelListener =new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
}
