/*
 * Shows one saved round as a per-course scorecard and lets the user edit one hole's shot and
 * putting counts. onCreate reads the name, date and key extras, loads that round into Tab04Data
 * and binds the views. onResume and the confirm handler both redraw the card through addView,
 * which reads '#'-separated par, shot and putting strings for each course. Tapping a hole's score
 * cell copies its tag into the edit panel and onto the confirm button. The up/down buttons keep
 * each count at zero or more and stop increases at a total of 15, and confirm writes the rebuilt
 * course record back, reloads it and redraws.
 */
package kr.co.melsara.golf.tab4_scoreboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.melsara.golf.R;

/**
 * The fields below are shared by the lifecycle methods and the click listeners; m_key selects
 * which saved round every Tab04Data call works on.
 */
public class ModifyScoreBoard extends Activity {
    ImageButton cancelBtn;
    Tab04Data data;
    /**
     * These start as empty strings, but getStringExtra returns null for a missing extra, so they
     * become null when the intent lacks them.
     */
    String m_golfName = "", m_date = "", m_key = "";
    /**
     * Number of courses in the loaded round; it is refreshed on each onResume and sizes the arrays
     * in addView.
     */
    int COURSECOUNT = 0;
    TextView dateTv, golfNameTv;
    LinearLayout courseLayout;
    /**
     * Holds one inflated course block per course and is rebuilt on every addView call.
     */
    LinearLayout[] addLayout;
    /**
     * Recreated for each course with one slot per hole plus one for the Total row; every slot
     * holds the same container found inside that course block.
     */
    LinearLayout[] subCourseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab04_modifyscoreboard_layout);
        Intent intent=getIntent();
        if(intent!=null){
            m_golfName=intent.getStringExtra("name");
            m_date=intent.getStringExtra("date");
            m_key=intent.getStringExtra("key");
        }

        // setScoreValueData must run with the key before the get_sv accessors used by addView and
        // the listeners, and it runs again after each edit.
        data = new Tab04Data(ModifyScoreBoard.this);
        data.setScoreValueData(m_key);

        InitView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing here rebuilds the card each time the screen returns to the foreground; with
        // zero courses addView is skipped and the container is left as it is.
        COURSECOUNT=data.getScoreValueSetSize(m_key);
        if(COURSECOUNT>0) {
            addView();
        }
    }

    //==============================================================================================
    //레이아웃 초기화 및 Listener 설정
    //==============================================================================================
    void InitView() {
        cancelBtn=findViewById(R.id.add_scoreboard_cancel_btn);
        cancelBtn.setOnClickListener(cancelListener);

        ((TextView)findViewById(R.id.modifyscoreboard_golfname_tv)).setText(m_golfName);
        ((TextView)findViewById(R.id.modifyscoreboard_date_tv)).setText(m_date);
        // addView empties this container and refills it with course blocks.
        courseLayout=findViewById(R.id.modifyscoreboard_inflate_layout);

        InitModifyScoreView();
    }

    //==============================================================================================
    //스코어 수정 레이아웃 및 버튼 초기화 및 Listener 설정
    //==============================================================================================
    LinearLayout modifyScoreLayout;
    TextView scoreShot_Tv, scorePutting_Tv, scoreSum_Tv;
    ImageButton shotDown_Btn, shotUp_Btn, puttingDown_Btn, puttingUp_Btn;
    Button scoreConfirm_Btn, scoreCancel_Btn;

    void InitModifyScoreView() {
        // The edit panel is bound once here and reused for every hole that is edited.
        modifyScoreLayout=findViewById(R.id.modifyscoreboard_modifyscore_layout);
        modifyScoreLayout.setOnClickListener(nullListener); //밑에 깔려있는 레이아웃 이벤트 발생 방지를 위한 클릭리스너
        scoreShot_Tv=findViewById(R.id.modifyscoreboard_modifyscore_shot_tv);
        scorePutting_Tv=findViewById(R.id.modifyscoreboard_modifyscore_putting_tv);
        scoreSum_Tv=findViewById(R.id.modifyscoreboard_modifyscore_sum_tv);
        shotDown_Btn=findViewById(R.id.modifyscoreboard_modifyscore_shot_down_btn);
        shotDown_Btn.setOnClickListener(shotDownListener);
        shotUp_Btn=findViewById(R.id.modifyscoreboard_modifyscore_shot_up_btn);
        shotUp_Btn.setOnClickListener(shotUpListener);
        puttingDown_Btn=findViewById(R.id.modifyscoreboard_modifyscore_putting_down_btn);
        puttingDown_Btn.setOnClickListener(puttingDownListener);
        puttingUp_Btn=findViewById(R.id.modifyscoreboard_modifyscore_putting_up_btn);
        puttingUp_Btn.setOnClickListener(puttingUpListener);
        scoreConfirm_Btn=findViewById(R.id.modifyscoreboard_modifyscore_confirm_btn);
        scoreConfirm_Btn.setOnClickListener(scoreConfirmListener);
        scoreCancel_Btn=findViewById(R.id.modifyscoreboard_modifyscore_cancel_btn);
        scoreCancel_Btn.setOnClickListener(scoreCancelListener);
    }

    void ShowModifyScoreLayout(){
        modifyScoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both the cancel and confirm handlers call this; the panel's values stay in place and are
     * overwritten on the next score tap.
     */
    void HideModifyScoreLayout(){
        modifyScoreLayout.setVisibility(View.GONE);
    }

    //==============================================================================================
    //코스 뷰 Inflate
    //==============================================================================================
    void addView() {
        // Clearing first stops repeated calls from onResume and the confirm handler from stacking
        // duplicate course blocks.
        courseLayout.removeAllViews();
        int[] holeCounts = new int[COURSECOUNT];
        addLayout = new LinearLayout[COURSECOUNT];
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater subInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int l = 0; l < COURSECOUNT; l++) {
            // The totals are fields, so they are reset here to keep one course's sums from
            // carrying into the next.
            parTotal = 0;
            valueTotal = 0;
            calcTotal = 0;
            addLayout[l] = (LinearLayout) inflater.inflate(R.layout.scoreboard_view_item_layout, null);
            courseLayout.addView(addLayout[l]);
            // The hole count is stored as a string and parsed here; a non-numeric value throws
            // NumberFormatException.
            holeCounts[l] = Integer.valueOf(data.get_svHoleCount(l));
            subCourseLayout = new LinearLayout[holeCounts[l] + 1];

            String courseName = data.get_svCourseName(l);
            ((TextView)addLayout[l].findViewById(R.id.scoreboard_view_item_name_tv)).setText(courseName);

            // Each per-hole list is '#'-separated and must hold at least holeCounts[l] entries,
            // because index i is read without a bounds check; split drops trailing empty entries,
            // so a trailing '#' does not add a hole.
            String[] parList = data.get_svParInfo(l).split("#");
            String[] shotList = data.get_svShotValue(l).split("#");
            String[] puttingList = data.get_svPuttingValue(l).split("#");

            for (int i = 0; i < holeCounts[l]; i++) {
                // Rows go into the same container in hole order, so hole i appears i-th and the
                // Total row added after the loop comes last.
                subCourseLayout[i] = addLayout[l].findViewById(R.id.scoreboard_view_item_inflate_layout);
                LinearLayout infLayout = (LinearLayout) subInflater.inflate(R.layout.scoreboard_view_sub_item_layout, null);
                subCourseLayout[i].addView(infLayout);

                ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_holenum_value_tv)).setText(String.valueOf(i + 1));
                ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_par_value_tv)).setText(parList[i]);

                TextView scoreTv=infLayout.findViewById(R.id.scoreboard_view_sub_item_score_value_tv);
                // The score cell shows strokes taken as shot plus putting; for example, 3 shots
                // and 2 putts show 5.
                scoreTv.setText(CalcTar(shotList[i],puttingList[i]));
                // The tag carries course index, hole index, course name, shot and putting joined
                // by '#'. scoreListener reads fields 3 and 4 and the confirm handler reads fields
                // 0 to 2, so the positions hold only while the course name contains no '#'.
                scoreTv.setTag(String.format(Locale.getDefault(),"%d#%d#%s#%s#%s",l,i,courseName,shotList[i],puttingList[i])/*course,hole,name,shot,putting*/);
                scoreTv.setOnClickListener(scoreListener);

                ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_calc_value_tv)).setText(CalcScore(parList[i],shotList[i],puttingList[i]));

                TextView bgTv=infLayout.findViewById(R.id.scoreboard_view_sub_item_calc_value_tv);
                // The colour of the difference cell comes from getBgColor, which uses the same
                // three values.
                bgTv.setBackgroundColor(getBgColor(parList[i],shotList[i],puttingList[i]));

                int par=Integer.valueOf(parList[i]);
                int shot=Integer.valueOf(shotList[i]);
                int putting=Integer.valueOf(puttingList[i]);

                // For par 4 with 3 shots and 2 putts, parTotal grows by 4, valueTotal by 5 and
                // calcTotal by 1.
                parTotal+=par;
                valueTotal+=shot+putting;
                calcTotal+=(shot+putting)-par;
            }
            // The extra slot at index holeCounts[l] holds the Total row with the course sums.
            subCourseLayout[holeCounts[l]] = addLayout[l].findViewById(R.id.scoreboard_view_item_inflate_layout);
            LinearLayout infLayout = (LinearLayout) subInflater.inflate(R.layout.scoreboard_view_sub_item_layout, null);
            subCourseLayout[holeCounts[l]].addView(infLayout);

            ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_holenum_value_tv)).setText("Total");
            ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_par_value_tv)).setText(String.valueOf(parTotal));
            ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_score_value_tv)).setText(String.valueOf(valueTotal));
            ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_score_value_tv)).setBackgroundColor(getResources().getColor(R.color.scoreboard_modify_item_par_score_color));
            ((TextView)infLayout.findViewById(R.id.scoreboard_view_sub_item_calc_value_tv)).setText(String.valueOf(calcTotal));
            // Only the Total row's line view is hidden; hole rows keep theirs.
            infLayout.findViewById(R.id.scoreboard_view_sub_item_line).setVisibility(View.GONE);
        }
    }

    //==============================================================================================
    //리스너 및 배경 색깔, 타수 계산 메소드
    //==============================================================================================
    final OnClickListener nullListener=new OnClickListener() {
        // Consumes clicks on the edit panel and does nothing else.
        @Override
        public void onClick(View v) { }
    };

    /**
     * Saves the edited hole, using the confirm button's tag (set by scoreListener) to know which
     * course and hole are being edited.
     */
    final OnClickListener scoreConfirmListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] tagInfo=((String)v.getTag()).split("#");
            int currentCourse=Integer.valueOf(tagInfo[0]);//현재 코스
            int currentHole=Integer.valueOf(tagInfo[1]);//현재 홀

            // Shot and putting lists are re-read from data rather than from the tag, so the other
            // holes keep their stored values.
            int holeTotal=Integer.valueOf(data.get_svHoleCount(currentCourse));
            String[] shot = data.get_svShotValue(currentCourse).split("#");
            String[] putting = data.get_svPuttingValue(currentCourse).split("#");

            // Only the edited hole is replaced, using the counts currently shown in the panel.
            shot[currentHole]=scoreShot_Tv.getText().toString();
            putting[currentHole]=scorePutting_Tv.getText().toString();

            // Rejoins the first holeTotal entries with '#'; for example, shots 4#5#3 with hole
            // index 1 set to 6 become 4#6#3.
            String shotStr=shot[0];
            String puttingStr=putting[0];
            for(int z=1;z<holeTotal;z++) {
                shotStr+=String.format(Locale.getDefault(),"#%s",shot[z]);
                puttingStr+=String.format(Locale.getDefault(),"#%s",putting[z]);
            }

            // The record's fields are comma-separated: course name, hole count, the unchanged par
            // string, the shot string and the putting string.
            String scoreValueStr=String.format(Locale.getDefault(),"%s,%d,%s,%s,%s",
                    tagInfo[2],
                    holeTotal,
                    data.get_svParInfo(currentCourse),
                    shotStr,
                    puttingStr);
            data.ModifyScoreValueStringSet(m_key, scoreValueStr, tagInfo[2]);
            // Reloading before addView makes the redraw use the saved record instead of the values
            // loaded earlier.
            data.setScoreValueData(m_key);
            addView();
            HideModifyScoreLayout();
        }
    };

    final OnClickListener scoreCancelListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            HideModifyScoreLayout();
        }
    };

    /**
     * Each stepper reads both counts back from the panel text, changes one, and refreshes the
     * shown sum.
     */
    final OnClickListener shotDownListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            int shot=Integer.valueOf(scoreShot_Tv.getText().toString());
            int putting=Integer.valueOf(scorePutting_Tv.getText().toString());

            // Lowers shot only while it is above zero and the total is at most 15; shot 0 stays 0.
            if(shot>0&&shot+putting<=15) { shot--; }

            scoreShot_Tv.setText(String.valueOf(shot));
            scoreSum_Tv.setText(String.valueOf(shot+putting));
        }
    };

    final OnClickListener puttingDownListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            int shot=Integer.valueOf(scoreShot_Tv.getText().toString());
            int putting=Integer.valueOf(scorePutting_Tv.getText().toString());

            // Putting follows the same rule, so putting 0 stays 0.
            if(putting>0&&shot+putting<=15) { putting--; }

            scorePutting_Tv.setText(String.valueOf(putting));
            scoreSum_Tv.setText(String.valueOf(shot+putting));
        }
    };

    final OnClickListener shotUpListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            int shot=Integer.valueOf(scoreShot_Tv.getText().toString());
            int putting=Integer.valueOf(scorePutting_Tv.getText().toString());

            // Raises shot only while the total is below 15, so shot 10 with putting 5 stays at 10
            // and the total does not climb past 15 here.
            if(shot>=0&&shot+putting<15) { shot++; }

            scoreShot_Tv.setText(String.valueOf(shot));
            scoreSum_Tv.setText(String.valueOf(shot+putting));
        }
    };

    final OnClickListener puttingUpListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            int shot=Integer.valueOf(scoreShot_Tv.getText().toString());
            int putting=Integer.valueOf(scorePutting_Tv.getText().toString());

            // Putting has the same cap, so at a total of 15 the increase is skipped.
            if(putting>=0&&shot+putting<15) { putting++; }

            scorePutting_Tv.setText(String.valueOf(putting));
            scoreSum_Tv.setText(String.valueOf(shot+putting));
        }
    };

    /**
     * Running sums for the course being drawn; only addView writes them, and it resets them for
     * each course.
     */
    int parTotal=0, valueTotal=0, calcTotal=0;
    /**
     * Opens the edit panel for the tapped hole, fills it from the tag set in addView, and hands
     * that tag to the confirm button.
     */
    final OnClickListener scoreListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] tagInfo=((String)v.getTag()).split("#");
            int currentShot=Integer.valueOf(tagInfo[3]);
            int currentPutting=Integer.valueOf(tagInfo[4]);

            ShowModifyScoreLayout();
            scoreShot_Tv.setText(tagInfo[3]);
            scorePutting_Tv.setText(tagInfo[4]);
            scoreSum_Tv.setText(String.valueOf(currentShot+currentPutting));
            // Confirm reads course and hole from this tag, so the hole tapped last is the one
            // saved.
            scoreConfirm_Btn.setTag(v.getTag());
        }
    };

    /**
     * Picks the difference-cell colour from strokes (shot plus putting) minus par.
     */
    int getBgColor(String parStr, String shotStr, String puttingStr) {
        int rtnColor=0;

        int par=Integer.valueOf(parStr);
        int shot=Integer.valueOf(shotStr);
        int putting=Integer.valueOf(puttingStr);
        int score=(shot+putting)-par;

        int par_score_color=getResources().getColor(R.color.scoreboard_modify_item_par_score_color);
        int par_color=getResources().getColor(R.color.scoreboard_modify_item_par_color);
        int underpar_color=getResources().getColor(R.color.scoreboard_modify_item_underpar_color);
        int overpar_color=getResources().getColor(R.color.scoreboard_modify_item_overpar_color);
        int holeinone_color=getResources().getColor(R.color.scoreboard_modify_item_holeinone_color);

        // Both counts being zero is checked first, so an unplayed hole gets the default colour
        // even though its score is negative.
        if(shot==0&&putting==0) { rtnColor=par_score_color; }                                               //초기값
        else if(score==0) { rtnColor=par_color; }                                                           //파플레이
        else if(score<0) {                                                                                  //언더파
            // score+par equals shot+putting, so this tests for a single stroke: par 3 with 1 shot
            // and 0 putts gives score -2 and the hole-in-one colour, while par 4 with 2 shots and
            // 1 putt gives -1 and the under-par colour.
            rtnColor=(score+par==1)? holeinone_color:underpar_color;                                        //홀인원이면 바탕색 변경
        }
        else if(score>0) { rtnColor=overpar_color; }                                                        //오버파

        return rtnColor;
    }

    /**
     * Returns total strokes as text; non-numeric input throws NumberFormatException.
     */
    String CalcTar(String shot, String putting) {
        int shotCount=Integer.valueOf(shot);
        int puttingCount=Integer.valueOf(putting);

        return String.format(Locale.getDefault(),"%d",shotCount+puttingCount);
    }

    /**
     * Returns strokes minus par as text; for example, par 5 with 4 shots and 2 putts gives 1, and
     * a score below par gives a negative number.
     */
    String CalcScore(String par, String shot, String putting) {
        int parCount=Integer.valueOf(par);
        int shotCount=Integer.valueOf(shot);
        int puttingCount=Integer.valueOf(putting);

        return String.format(Locale.getDefault(),"%d",shotCount+puttingCount-parCount);
    }

    //==============================================================================================
    //코스 아이템 클래스
    //==============================================================================================
    class CourseItem {
        /**
         * Holds one course as parallel per-hole lists, where index i of par, shot and putting all
         * refer to the same hole.
         */
        String holeName;
        ArrayList<String> par;
        ArrayList<String> shot;
        ArrayList<String> putting;

        public CourseItem(String n, ArrayList<String> h, ArrayList<String> p, ArrayList<String> s, ArrayList<String> pu) {
            holeName = n;
            par = p;
            shot = s;
            putting = pu;
        }

        public String getHoleName() { return holeName; }
        public ArrayList<String> getPar() { return par; }
        public ArrayList<String> getShot() { return shot; }
        public ArrayList<String> getPutting() { return putting; }

        /**
         * The indexed getters delegate to ArrayList.get, so i must be within the list's size.
         */
        public String getPar(int i) { return par.get(i); }
        public String getShot(int i) { return shot.get(i); }
        public String getPutting(int i) { return putting.get(i); }
    }

    //클릭 이벤트 처리
    final OnClickListener cancelListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the screen without further saving; only hole edits that were confirmed have
            // been written.
            finish();
        }
    };
}
