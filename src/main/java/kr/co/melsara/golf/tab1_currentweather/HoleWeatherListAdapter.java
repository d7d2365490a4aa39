/*
 * An ArrayAdapter of strings that shows each string as the text of one inflated row. setData swaps
 * the whole item list. getView inflates a row only when the list gives no recycled view, and keeps
 * that row's child views in a ViewHolder stored as the view's tag, so later calls reuse them and
 * only reset the text.
 */
package kr.co.melsara.golf.tab1_currentweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.co.melsara.golf.R;

/***********************************************
 * 화면이름 : HoleWeatherListAdapter
***********************************************/

public class HoleWeatherListAdapter extends ArrayAdapter<String>{
    public static class ViewHolder {
        public TextView holeName;
        public int position;
        public LinearLayout itemLayout;
    }
    private Context m_context;
    private LayoutInflater m_inflater;
    private int m_holeWeatherItemID;
    /***********************************************
     * 함 수 이름 : HoleWeatherListAdapter()
     * 매개변수   : context
     * 리 턴 값   :
     * 기      능 : 생성자
     ***********************************************/
    public HoleWeatherListAdapter(Context context) {
        // The same layout id is kept in m_holeWeatherItemID, and getView inflates rows itself, so
        // the superclass's default row building is not relied on.
        super(context, R.layout.tab01_currentweather_holeweather_item_layout);
        m_context = context;
        m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_holeWeatherItemID = R.layout.tab01_currentweather_holeweather_item_layout;
    }

    /**
     * Clears first, so afterwards the adapter holds exactly the given strings in their order,
     * duplicates included; a null list leaves it empty.
     */
    public void setData(List<String> _data) {
        clear();
        if (_data != null) {
            for (String item: _data) {
                add(item);
            }
        }
    }

    /***********************************************
     * 함 수 이름 : getView()
     * 매개변수   : position, convertView, parent
     * 리 턴 값   : View
     * 기      능 : 항목 뷰 구성
     ***********************************************/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false so the row takes layout params from the parent without being
            // added to it; the list view adds it.
            view = m_inflater.inflate(m_holeWeatherItemID, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = view.findViewById(R.id.currentweather_holeweather_item_layout);
            viewHolder.holeName = view.findViewById(R.id.currentweather_holeweather_item_name_tv);
            viewHolder.holeName.setOnClickListener(itemListener);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // A recycled view is expected to carry the ViewHolder set in the branch above, since
            // every row this adapter inflates gets one.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text is set on both paths so a recycled row never keeps the text of the item it showed
        // before.
        viewHolder.holeName.setText(getItem(position));

        return view;
    }

    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

}
