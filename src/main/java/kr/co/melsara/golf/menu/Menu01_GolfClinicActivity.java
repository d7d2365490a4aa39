/*
 * Shows a golf clinic screen of seven expandable rows plus a close button. onCreate sizes the
 * parallel arrays, prepares the down and up arrow bitmaps, then binds each row's header, sub
 * layout and arrow by building resource ids from the row number. One shared click listener uses
 * the header's tag to find its row, then opens or closes that row's sub layout and swaps its
 * arrow, with m_bodyState recording which rows are open.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.melsara.golf.R;

public class Menu01_GolfClinicActivity extends Activity {
    
    // layout
    LinearLayout m_bodyLayout[];
    RelativeLayout m_subLayout[];
    ImageView m_arrowIv[];
    /**
     * True when the row at that index is expanded; indexes match m_bodyLayout, m_subLayout and
     * m_arrowIv.
     */
    boolean m_bodyState[];
    ImageButton m_cancelBtn;
    
    // bitmap
    Bitmap m_arrowup_bm;
    Bitmap m_arrowdown_bm;
    
    // value
    Context m_context;
    
    final static int MAXLIST = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu01_golfclinic_layout);
        
        m_bodyLayout = new LinearLayout[MAXLIST];
        m_subLayout = new RelativeLayout[MAXLIST];
        m_arrowIv = new ImageView[MAXLIST];
        m_bodyState = new boolean[MAXLIST];
        
        m_context = getApplicationContext();
        
        // The bitmaps must exist before any row is clicked, since the listener sets them directly.
        createImg();
        initView();
    }
    
    private void createImg() {
        
        // 아래 화살표 이미지        
        m_arrowdown_bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_arrow_down);
        // 위로 화살표 만들기 위해서 Matrix 사용
        Matrix matrix = new Matrix();
        matrix.postRotate(180);     // 화살표를 위로 하기 위해서 180도 회전
        // The up arrow is a 180-degree rotated copy of the down arrow, with filtering on, so only
        // one drawable is needed; both bitmaps are shared by every row.
        m_arrowup_bm = Bitmap.createBitmap(m_arrowdown_bm, 0, 0, m_arrowdown_bm.getWidth(), m_arrowdown_bm.getHeight(), matrix, true);
    }
    
    
    private void initView() {
        
        m_cancelBtn = findViewById(R.id.menu01_cancel_btn);
        m_cancelBtn.setOnClickListener(cancelListener);
        
        int row = 1;
        int id;
        for(int index = 0; index < MAXLIST; index++ , row++) {
            
            m_bodyState[index] = false;
            
            // row runs from 1 to MAXLIST while index starts at 0, so index 2 looks up
            // "menu01_golfclinic_row03"; the layout must define every such id, as the found view
            // is used without a null check.
            id = getResources().getIdentifier("menu01_golfclinic_row0" + row, "id", getPackageName());
            m_bodyLayout[index] = findViewById(id);
            // The tag carries the array index so the single bodyListener can tell rows apart.
            m_bodyLayout[index].setTag(index);
            m_bodyLayout[index].setOnClickListener(bodyListener);
            
            // sub layout
            id = getResources().getIdentifier("menu01_golfclinic_row0" + row + "_sub", "id", getPackageName());
            
            m_subLayout[index] = findViewById(id);
            
            // 화살표
            id = getResources().getIdentifier("menu01_golfclinic_ic0" + row, "id", getPackageName());
            m_arrowIv[index] = findViewById(id);
        }
    }
    
    // content 클릭 함수
    public final View.OnClickListener bodyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            int index = (Integer) v.getTag();
            // Opening fades the sub layout in, closing hides it at once; both paths end with the
            // state flip below.
            if(m_bodyState[index] == false) {        // content가 열려 있지 않을 경우 -> 여는경우
                
                // 화살표 이미지 변경
                m_arrowIv[index].setImageBitmap(m_arrowup_bm);
                
                // 애니메이션
                Animation anim = AnimationUtils.loadAnimation(m_context, android.R.anim.fade_in);
                m_subLayout[index].setAnimation(anim);
                
                // content open
                m_subLayout[index].setVisibility(View.VISIBLE);
            } else {            // content가 열려 있는 경우 -> 닫는경우
             
                // 화살표 이미지 변경
                m_arrowIv[index].setImageBitmap(m_arrowdown_bm);
                // content close
                m_subLayout[index].setVisibility(View.GONE);
            }
            
            // content의 상태를 바꾸어 준다.
            m_bodyState[index] = !m_bodyState[index];
        }
    };
    
    public final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


}
