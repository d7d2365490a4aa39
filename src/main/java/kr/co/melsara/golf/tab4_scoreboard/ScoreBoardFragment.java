/*
 * Lists saved score rounds and routes to the add and edit screens. On every onResume, ReloadView
 * reads the key set from Tab04Data: a null or empty set shows the info page, otherwise AddListView
 * parses each '#'-separated entry into a BoardItem and installs a fresh adapter. Each row opens
 * ModifyScoreBoard with name, date and key extras, and its delete button asks for confirmation
 * through G_Dialog before removing that entry and reloading. The add button opens AddScoreBoard,
 * and the list refreshes when this fragment resumes.
 */
package kr.co.melsara.golf.tab4_scoreboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;

//==================================================================================================
//스코어 보드 메인
//==================================================================================================

public class ScoreBoardFragment extends Fragment {
    Tab04Data data;
    RelativeLayout infoPage;
    Button addScoreBtn;
    /**
     * A snapshot of the stored entries, refreshed by ReloadView; each entry reads as
     * key#name#date.
     */
    Set<String> scoreKeySet;
    Activity m_act;
    ListView m_list;
    /**
     * Stays null until the first non-empty load, which is why ReloadView checks it before
     * notifying.
     */
    BoardItemAdapter itemAdapter=null;
    /**
     * Backing list shared with the adapter, so clearing it and notifying empties the ListView.
     */
    ArrayList<BoardItem> item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.tab04_scoreboard_layout, container, false);
        m_act= getActivity();
        // Built on the host activity, which is also used to inflate rows and start the other
        // screens.
        data = new Tab04Data(m_act);

        InitView(rootView);
        return rootView;
    }

    //==============================================================================================
    //레이아웃 초기화 및 Listener 설정
    //==============================================================================================
    void InitView(View view) {
        //레이아웃 초기화 Listener 설정
        infoPage=view.findViewById(R.id.tab04_scoreboard_intro_inflate);
        addScoreBtn=view.findViewById(R.id.tab04_scoreboard_add_btn);
        addScoreBtn.setOnClickListener(addListener);

        //ListView 초기화
        m_list =view.findViewById(R.id.scoreboard_lv);
        // Created once here and then only cleared, never replaced, so every adapter refers to this
        // same list.
        item=new ArrayList<>();
    }

    //==============================================================================================
    //안내 페이지 Visibility 설정
    //==============================================================================================
    void ShowInfoPage() {
        infoPage.setVisibility(View.VISIBLE);
    }

    void HideInfoPage() {
        infoPage.setVisibility(View.GONE);
    }

    //==============================================================================================
    //resume 리로딩
    //==============================================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume makes additions from AddScoreBoard, edits from ModifyScoreBoard and
        // deletions show up when this screen returns.
        ReloadView();
    }

    //==============================================================================================
    //Value Key list를 확인후 리스트가 있으면 리스트뷰를 보여주고 리스트가 없으면 Info page를 보여줌
    //==============================================================================================
    void ReloadView() {
        scoreKeySet=data.getScoreKeyStringSet();

        if(scoreKeySet==null||scoreKeySet.isEmpty()) {
            ShowInfoPage();
            // Clears rows left from an earlier load; without the notify the ListView would keep
            // showing them.
            item.clear();
            if(itemAdapter!=null) { itemAdapter.notifyDataSetChanged(); }
        }
        else { HideInfoPage();  AddListView(); }
    }

    //==============================================================================================
    //Value Key list로 부터 list값을 추출해 ListView 초기화
    //==============================================================================================
    void AddListView() {
        // Set order is not fixed, so entries are sorted as whole strings and then reversed, giving
        // descending string order; since the key leads each entry, an entry starting b# lists
        // before one starting a#.
        ArrayList<String> tmpArray=new ArrayList<>(scoreKeySet);//Set->ArrayList 형변환
        Collections.sort(tmpArray); //정렬
        Collections.reverse(tmpArray); //역순 변환
        item.clear();

        for(int i=0;i<tmpArray.size();i++) {//item 정리
            // Each entry needs at least three '#'-separated parts, or the indexing below throws.
            String[] tmpStr=tmpArray.get(i).split("#");//key,name,date
            item.add(new BoardItem(tmpStr[0],tmpStr[1],tmpStr[2]));
        }
        // Each load builds a new adapter over the same item list.
        itemAdapter =new BoardItemAdapter(m_act,R.layout.scoreboard_adapter_item_layout, item);
        m_list.setAdapter(itemAdapter);
    }

    //==============================================================================================
    //ListView Item Class
    //==============================================================================================
    class BoardItem {
        private String name;
        private String date;
        private String key;

        /**
         * The argument order is key, name, date, which matches the order of the stored entry.
         */
        public BoardItem(String m_key, String m_name, String m_date) {
            this.name=m_name;
            this.date=m_date;
            this.key=m_key;
        }

        public String getName() { return this.name; }
        public String getDate() {
            return this.date;
        }
        public String getKey() {
            return this.key;
        }
    }

    //==============================================================================================
    //ListView Adapter
    //==============================================================================================
    private class BoardItemAdapter extends ArrayAdapter<BoardItem> {
        private ArrayList<BoardItem> items;

        public BoardItemAdapter(Context context, int textViewResourceId, ArrayList<BoardItem> infos) {
            super(context, textViewResourceId, infos);
            this.items = infos;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; its tags and listeners are reset below for
            // every position.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) m_act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.scoreboard_adapter_item_layout, null);
            }

            BoardItem boardItems = items.get(pos);

            if (boardItems != null) {
                TextView name = v.findViewById(R.id.scoreboard_adapter_item_name);
                TextView date = v.findViewById(R.id.scoreboard_adapter_item_date);
                name.setText(boardItems.getName());
                date.setText(boardItems.getDate());

                //삭제 버튼 클릭 리스너 설정
                ImageButton delBtn=v.findViewById(R.id.scoreboard_adapter_delete_btn);
                // The delete button carries the whole item so its listener can read key, name and
                // date.
                delBtn.setTag(boardItems);
                delBtn.setOnClickListener(delListener);
                //item Click 처리
                v.setTag(String.format(Locale.getDefault(),"%s#%s#%s#",boardItems.getName(),boardItems.getDate(),boardItems.getKey()));
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String[] value=((String)v.getTag()).split("#");
                        // The extras named name, date and key are the ones ModifyScoreBoard reads
                        // in onCreate.
                        Intent intent=new Intent(m_act, ModifyScoreBoard.class);
                        intent.putExtra("name",value[0]);
                        intent.putExtra("date",value[1]);
                        intent.putExtra("key",value[2]);
                        startActivity(intent);
                    }
                });
            }
            return v;
        }

        /**
         * One listener instance is shared by the delete buttons of all rows.
         */
        final View.OnClickListener delListener=new View.OnClickListener() {
            // Holds the key of the last tapped row; the dialog callback reads this field when it
            // runs.
            String key="";
            @Override
            public void onClick(View v) {
                BoardItem tmp=(BoardItem)v.getTag();
                key=tmp.getKey();
                String msg=String.format(Locale.getDefault(),"[%s]\n%s에 대한 방문 기록을 삭제하시겠습니까?",tmp.getName(),tmp.getDate());
                DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        data.delScoreKeyStringSet(key);
                        ReloadView();
                    }
                };
                // The callback handed to the two-button dialog deletes the stored key and calls
                // ReloadView, so a list that becomes empty switches to the info page.
                new G_Dialog().TwoButtonDialog(m_act,"골프날씨",msg,listener);
            }
        };
    }

    //클릭 이벤트 처리
    View.OnClickListener addListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After AddScoreBoard closes, onResume refreshes the list.
            Intent intent=new Intent(m_act, AddScoreBoard.class);
            startActivity(intent);
        }
    };
}
