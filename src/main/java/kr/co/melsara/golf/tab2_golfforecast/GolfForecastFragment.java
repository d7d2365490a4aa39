/*
 * Shows golf weather forecasts in two switchable pagers: a three-page pager with one day per page,
 * and a five-page week pager whose pages are chosen by tapping a row in a strip repeated on every
 * page. onCreateView loads icon and text resource arrays, builds the Tab02Data holder, wires the
 * toggle buttons and both pagers, and fills the pages from stored data when Tab02Data reports it
 * is ready. When the "state" argument is true, DownloadThread fetches new forecast data off the
 * main thread and, on success, calls ReadData again so both adapters are rebuilt from the new
 * data. The listeners and addViewPager share m_btnChecked and m_3days_position to decide which
 * pager and which arrows are visible.
 */
package kr.co.melsara.golf.tab2_golfforecast;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;
import kr.co.melsara.golf.func.MyProgressDialog;
import kr.co.melsara.golf.func.SharedData;

public class GolfForecastFragment extends Fragment {
    /**
     * Captured in onCreateView and used for resources, adapters, dialogs and SharedData, including
     * in DownloadThread callbacks that may run after the fragment has left this activity.
     */
    Activity m_act;

    private View m_rootView;
    /**
     * Arrows for the 3-day pager. Their visibility is set by pagerListener, both toggle listeners
     * and addViewPager, and always depends on the current 3-day page.
     */
    ImageView leftIv, rightIv;

    // true면 화면 생성 시 예보 데이터를 다운로드
    boolean state = false;
    /**
     * Created in InitData and used only by DownloadThread, for the area index and the download and
     * read calls.
     */
    SharedData sharedData;
    GolfData golfData;

    /**
     * Drawable arrays indexed by icon numbers from Tab02Data. The same number also indexes
     * curConditions, so each icon number must be in range for the drawable array and for
     * curConditions.
     */
    TypedArray curIconsBig;
    TypedArray curIconsSmall;
    // 실황 상태 텍스트
    String[] curConditions;
    /**
     * Indexed by a golf index string parsed as an int, so each index Tab02Data returns must be
     * numeric and within this array.
     */
    String[] golfIndexTxts;

    // 골프날씨 관련 데이터 모음.
    Tab02Data data;

    TextView m_btn3Days, m_btnWeek;
    ViewPager m_vPager3Days;
    NoSwipeViewPager m_vPagerWeek;
    PagerAdapter m_vPAdapter3Days, m_vPAdapterWeek;

    private static final boolean CLICK_3DAYS_BTN = true;
    private static final boolean CLICK_WEEK_BTN = false;
    /**
     * true means the 3-day pager is active. The toggle listeners act only when this flag differs
     * from the button tapped.
     */
    private boolean m_btnChecked = CLICK_3DAYS_BTN;

    /**
     * The 3-day page shown, starting on page 0, so that returning from Week shows its arrows.
     */
    int m_3days_position = 0;

    // 3days 페이지가 바뀔 때 좌우 화살표 표시 설정
    final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        // Records the page before updating the arrows, so btn3DaysListener can restore the same
        // arrows after the Week view has been shown. Example: on page 1, both arrows show. An
        // index above 2 leaves the arrows unchanged, but the 3-day adapter only has pages 0 to 2.
        @Override
        public void onPageSelected(int index) {
            m_3days_position = index;
            switch (index) {
                case 0: // 첫번째 페이지
                    leftIv.setVisibility(View.INVISIBLE);
                    rightIv.setVisibility(View.VISIBLE);
                    break;
                case 1: // 두번째 페이지
                    leftIv.setVisibility(View.VISIBLE);
                    rightIv.setVisibility(View.VISIBLE);
                    break;
                case 2: // 세번째 페이지
                    leftIv.setVisibility(View.VISIBLE);
                    rightIv.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Acts only while Week is active, so tapping 3Days again does nothing. The 3-day pager keeps
     * its page while hidden, so the arrows are rebuilt from m_3days_position rather than reset.
     */
    private final View.OnClickListener btn3DaysListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // 3Days버튼 클릭 했을 때.
            if (!getCheckBtn()) {
                setCheckBtn(CLICK_3DAYS_BTN);
                m_btn3Days.setBackgroundColor(getResources().getColor(R.color.tab02_golfforecast_bgcolor_before));
                m_btn3Days.setTextColor(Color.WHITE);
                m_btnWeek.setBackgroundColor(getResources().getColor(R.color.tab02_golfforecast_bgcolor_behind));
                m_btnWeek.setTextColor(Color.BLACK);
                m_vPager3Days.setVisibility(View.VISIBLE);
                m_vPagerWeek.setVisibility(View.GONE);

                // 3Days 각 화살표 보이게 설정
                switch (m_3days_position) {
                    case 0: // 첫번째 페이지
                        leftIv.setVisibility(View.INVISIBLE);
                        rightIv.setVisibility(View.VISIBLE);
                        break;
                    case 1: // 두번째 페이지
                        leftIv.setVisibility(View.VISIBLE);
                        rightIv.setVisibility(View.VISIBLE);
                        break;
                    case 2: // 세번째 페이지
                        leftIv.setVisibility(View.VISIBLE);
                        rightIv.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Acts only while 3Days is active. m_3days_position is left untouched, so the 3-day page can
     * be restored later.
     */
    private final View.OnClickListener btnWeekListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // Week버튼 클릭 했을 때.
            if (getCheckBtn()) {
                setCheckBtn(CLICK_WEEK_BTN);
                m_btnWeek.setBackgroundColor(getResources().getColor(R.color.tab02_golfforecast_bgcolor_before));
                m_btnWeek.setTextColor(Color.WHITE);
                m_btn3Days.setBackgroundColor(getResources().getColor(R.color.tab02_golfforecast_bgcolor_behind));
                m_btn3Days.setTextColor(Color.BLACK);
                m_vPager3Days.setVisibility(View.GONE);
                m_vPagerWeek.setVisibility(View.VISIBLE);
                // Week 화살표는 보이지 않게
                leftIv.setVisibility(View.INVISIBLE);
                rightIv.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The tag is the row index 0 to 4 that setWeekPage sets, and only tagged rows get this
     * listener, so the cast always has an Integer. Example: tapping the row tagged 3 jumps
     * straight to page 3 with no animation.
     */
    private final View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // Week 아래 데이터 클릭했을 때.
            int tagNum = (Integer) v.getTag();
            m_vPagerWeek.setCurrentItem(tagNum, false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here. The icon and text arrays and the pager fields must exist before
        // ReadData, because the adapters index into them while building pages.
        m_rootView = inflater.inflate(R.layout.tab02_golfforecast_layout, container, false);
        m_act = this.getActivity();

        curIconsBig = m_act.getResources().obtainTypedArray(R.array.iconsArr_3x);
        curIconsSmall = m_act.getResources().obtainTypedArray(R.array.iconsArr_2x);
        curConditions = m_act.getResources().getStringArray(R.array.conditionsArr);
        golfIndexTxts = m_act.getResources().getStringArray(R.array.golfindexTxtArr);

        data = new Tab02Data(m_act);

        // Must run before DownloadThread starts, because the download reads sharedData and
        // golfData.
        InitData();
        initTab(m_rootView);

        // With no arguments, state stays false and nothing is downloaded. A missing "state" key
        // also reads as false.
        if (getArguments() != null)
            state = getArguments().getBoolean("state");

        // Must come before ReadData, because addViewPager uses the arrows and both pagers found
        // here.
        initViewPager();
        // When the stored data is not ready, the pagers stay without adapters until a successful
        // download calls ReadData.
        if (data.isOk())
            ReadData();

        // Runs after any stored data is shown, so those pages stay visible under the progress
        // dialog until a successful download rebuilds them.
        if (state) {
            DownloadThread thread = new DownloadThread();
            thread.execute();
        }

        return m_rootView;
    }

    void InitData() {
        sharedData = new SharedData(m_act);
        golfData = new GolfData(m_act);
        data = new Tab02Data(m_act);
    }

    /**
     * Only the flag is reset here. The button colors are not set, so their first look comes from
     * the layout.
     */
    private void initTab(View v) { // 3days / Week 버튼 초기화.
        m_btn3Days = v.findViewById(R.id.tab02_3days_btn);
        m_btnWeek = v.findViewById(R.id.tab02_week_btn);

        setCheckBtn(CLICK_3DAYS_BTN);

        m_btn3Days.setOnClickListener(btn3DaysListener);
        m_btnWeek.setOnClickListener(btnWeekListener);
    }

    private void setCheckBtn(boolean flag) {
        m_btnChecked = flag;
    }

    private boolean getCheckBtn() {
        return m_btnChecked;
    }

    /**
     * Looks up the arrows and pagers. No adapters are set yet; ReadData attaches them.
     */
    private void initViewPager() { // 3days / week ViewPager initialize
        leftIv = m_rootView.findViewById(R.id.tab02_viewpager_3days_leftic);
        rightIv = m_rootView.findViewById(R.id.tab02_viewpager_3days_rightic);

        m_vPager3Days = m_rootView.findViewById(R.id.tab02_viewpager_3days);
        m_vPager3Days.setOnPageChangeListener(pagerListener);

        m_vPagerWeek = m_rootView.findViewById(R.id.tab02_viewpager_week);
        // Week pages are meant to be changed through weekClickListener's setCurrentItem rather
        // than by swiping.
        m_vPagerWeek.setPagingEnabled(false);
    }

    /**
     * New adapters are made on every call, so each ReadData rebuilds every page from the current
     * data. The 3-day pager starts again on page 0 and no page-selected event fires for it, so its
     * arrows are set here, shown only while the 3-day pager is.
     */
    void addViewPager() {
        m_3days_position = 0;
        leftIv.setVisibility(View.INVISIBLE);
        rightIv.setVisibility(getCheckBtn() ? View.VISIBLE : View.INVISIBLE);

        m_vPAdapter3Days = new pAdapterView_3Days(m_act);
        m_vPAdapterWeek = new pAdapterView_Week(m_act);

        // Replacing an adapter makes a ViewPager drop the old page views and return to page 0. On
        // the week pager, this matches the first page, whose own row is the highlighted one.
        m_vPager3Days.setAdapter(m_vPAdapter3Days);
        m_vPagerWeek.setAdapter(m_vPAdapterWeek);
    }

    /**
     * data.getData must come first. The new adapters read data while the pagers build pages, and
     * adapters that are already attached are never refreshed in place. Called from onCreateView
     * and after a successful download.
     */
    void ReadData() {
        data.getData();
        addViewPager();
    }

    /**
     * Three pages labelled by day. MAXPAGE must not exceed the day array length, because
     * set3DaysPage indexes day by position.
     */
    private class pAdapterView_3Days extends PagerAdapter {
        private static final int MAXPAGE = 3;
        private LayoutInflater m_Inflater;
        String[] day = {"오늘", "내일", "모레"};
        TextView m_Dow;

        public pAdapterView_3Days(Context c) {
            m_Inflater = LayoutInflater.from(c);
        }

        /**
         * Each valid position inflates the same layout without a parent, fills it for that day and
         * adds it to the pager. The returned view is the page key that isViewFromObject and
         * destroyItem receive. Any position beyond 2 yields null, but getCount limits positions to
         * 0 to 2.
         */
        @Override
        public Object instantiateItem(View pager, int position) {
            switch (position) {
                case 0:
                    View view0 = m_Inflater.inflate(R.layout.tab02_viewpage_3days_layout, null);
                    set3DaysPage(view0, position);
                    ((ViewPager) pager).addView(view0);
                    return view0;
                case 1:
                    View view1 = m_Inflater.inflate(R.layout.tab02_viewpage_3days_layout, null);
                    set3DaysPage(view1, position);
                    ((ViewPager) pager).addView(view1);
                    return view1;
                case 2:
                    View view2 = m_Inflater.inflate(R.layout.tab02_viewpage_3days_layout, null);
                    set3DaysPage(view2, position);
                    ((ViewPager) pager).addView(view2);
                    return view2;
                default:
                    return null;
            }
        }

        /**
         * Removes the page view that instantiateItem returned as its key.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page view itself serves as the key object.
            return view == obj;
        }

        @Override
        public int getCount() {
            return MAXPAGE;
        }

        /**
         * Fills one day: the golf index, the main icon and condition, the date, temperatures and
         * rain values, then three smaller rows read with getIcon(row, position) for rows 0, 1 and
         * 2.
         */
        private void set3DaysPage(View v, int position) { // 3days각 페이지 설정

            // The same string is shown as text and parsed as an array index. Example: "3" displays
            // 3 and golfIndexTxts[3]. A non-numeric value throws NumberFormatException.
            String golfIndex = data.getGolfIndex(position);
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_golfindex)).setText(golfIndex);
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_golfindex_txt)).setText(golfIndexTxts[Integer.valueOf(golfIndex)]);

            ((ImageView) v.findViewById(R.id.tab02_viewpager_3days_day_ic)).setImageDrawable(curIconsBig.getDrawable(data.getCurIcon(position)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_con)).setText(curConditions[data.getCurIcon(position)]);

            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_dow)).setText(day[position]);

            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_date)).setText(data.getDate(position));

            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_ltm)).setText(data.getCurLowTemp(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_htm)).setText(data.getCurHighTemp(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_rainp)).setText(data.getCurRainP(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_day_rainf)).setText(data.getCurRainF(position));

            ((ImageView) v.findViewById(R.id.tab02_viewpager_3days_m_ic)).setImageDrawable(curIconsSmall.getDrawable(data.getIcon(0, position)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_m_con)).setText(curConditions[data.getIcon(0, position)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_m_ltm)).setText(data.getLowTemp(0, position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_m_htm)).setText(data.getHighTemp(0, position));

            ((ImageView) v.findViewById(R.id.tab02_viewpager_3days_d_ic)).setImageDrawable(curIconsSmall.getDrawable(data.getIcon(1, position)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_d_con)).setText(curConditions[data.getIcon(1, position)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_d_ltm)).setText(data.getLowTemp(1, position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_d_htm)).setText(data.getHighTemp(1, position));

            ((ImageView) v.findViewById(R.id.tab02_viewpager_3days_e_ic)).setImageDrawable(curIconsSmall.getDrawable(data.getIcon(2, position)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_e_con)).setText(curConditions[data.getIcon(2, position)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_e_ltm)).setText(data.getLowTemp(2, position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_3days_e_htm)).setText(data.getHighTemp(2, position));

        }
    }

    /**
     * Five pages built from one layout. Every page shows the same five-row strip (rows 0 to 4) and
     * differs only in its top section and in which row is highlighted.
     */
    private class pAdapterView_Week extends PagerAdapter {
        private static final int MAXPAGE = 5;
        private Context m_context;
        private LayoutInflater m_Inflater;

        public pAdapterView_Week(Context c) {
            m_context = c;
            m_Inflater = LayoutInflater.from(c);
        }

        /**
         * Same pattern as the 3-day adapter: inflate, fill for position, add to the pager and
         * return the view as the key. Positions outside 0 to 4 return null.
         */
        @Override
        public Object instantiateItem(View pager, int position) {
            View view = null;

            switch (position) {
                case 0:
                    view = m_Inflater.inflate(R.layout.tab02_viewpage_week_layout, null);
                    setWeekPage(view, position);
                    ((ViewPager) pager).addView(view);
                    return view;
                case 1:
                    view = m_Inflater.inflate(R.layout.tab02_viewpage_week_layout, null);
                    setWeekPage(view, position);
                    ((ViewPager) pager).addView(view);
                    return view;
                case 2:
                    view = m_Inflater.inflate(R.layout.tab02_viewpage_week_layout, null);
                    setWeekPage(view, position);
                    ((ViewPager) pager).addView(view);
                    return view;
                case 3:
                    view = m_Inflater.inflate(R.layout.tab02_viewpage_week_layout, null);
                    setWeekPage(view, position);
                    ((ViewPager) pager).addView(view);
                    return view;
                case 4:
                    view = m_Inflater.inflate(R.layout.tab02_viewpage_week_layout, null);
                    setWeekPage(view, position);
                    ((ViewPager) pager).addView(view);
                    return view;
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return MAXPAGE;
        }

        /**
         * The top section uses position, while the five strip rows always show days 0 to 4. The
         * loop at the end then marks the row for this page.
         */
        private void setWeekPage(View v, int position) { // Week 페이지 설정
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_golfindex)).setText(data.getWeekGolfIndex(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_golfindex_txt)).setText(golfIndexTxts[Integer.valueOf(data.getWeekGolfIndex(position))]);

            ((ImageView) v.findViewById(R.id.tab02_viewpager_week_day_ic)).setImageDrawable(curIconsBig.getDrawable(data.getWeekIcon(position)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_day_con)).setText(curConditions[data.getWeekIcon(position)]);

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_day_date)).setText(data.getWeekDate(position));

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_day_ltm)).setText(data.getWeekLowTemp(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_day_htm)).setText(data.getWeekHighTemp(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_day_rainp)).setText(data.getWeekRainP(position));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_day_rainf)).setText(data.getWeekRainF(position));

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_date01)).setText(data.getWeekDate2(0));
            ((ImageView) v.findViewById(R.id.tab02_viewpager_week_ic01)).setImageDrawable(curIconsSmall.getDrawable(data.getWeekIcon(0)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_con01)).setText(curConditions[data.getWeekIcon(0)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_ltm01)).setText(data.getWeekLowTemp(0));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_htm01)).setText(data.getWeekHighTemp(0));

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_date02)).setText(data.getWeekDate2(1));
            ((ImageView) v.findViewById(R.id.tab02_viewpager_week_ic02)).setImageDrawable(curIconsSmall.getDrawable(data.getWeekIcon(1)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_con02)).setText(curConditions[data.getWeekIcon(1)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_ltm02)).setText(data.getWeekLowTemp(1));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_htm02)).setText(data.getWeekHighTemp(1));

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_date03)).setText(data.getWeekDate2(2));
            ((ImageView) v.findViewById(R.id.tab02_viewpager_week_ic03)).setImageDrawable(curIconsSmall.getDrawable(data.getWeekIcon(2)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_con03)).setText(curConditions[data.getWeekIcon(2)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_ltm03)).setText(data.getWeekLowTemp(2));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_htm03)).setText(data.getWeekHighTemp(2));

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_date04)).setText(data.getWeekDate2(3));
            ((ImageView) v.findViewById(R.id.tab02_viewpager_week_ic04)).setImageDrawable(curIconsSmall.getDrawable(data.getWeekIcon(3)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_con04)).setText(curConditions[data.getWeekIcon(3)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_ltm04)).setText(data.getWeekLowTemp(3));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_htm04)).setText(data.getWeekHighTemp(3));

            ((TextView) v.findViewById(R.id.tab02_viewpager_week_date05)).setText(data.getWeekDate2(4));
            ((ImageView) v.findViewById(R.id.tab02_viewpager_week_ic05)).setImageDrawable(curIconsSmall.getDrawable(data.getWeekIcon(4)));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_con05)).setText(curConditions[data.getWeekIcon(4)]);
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_ltm05)).setText(data.getWeekLowTemp(4));
            ((TextView) v.findViewById(R.id.tab02_viewpager_week_htm05)).setText(data.getWeekHighTemp(4));

            int[] layoutIdArr = new int[5];
            int ltmId[] = new int[5];
            LinearLayout llArr[] = new LinearLayout[5];

            // i is the 0-based array slot and c is the 1-based name suffix. Example: i = 0 looks
            // up "tab02_viewpager_week_layout01" and "tab02_viewpager_week_ltm01", so the layout
            // must define ids 01 to 05 under these names.
            for (int i = 0, c = 1; i < 5; i++, c++) {
                layoutIdArr[i] = getResources().getIdentifier("tab02_viewpager_week_layout0" + c, "id", m_act.getPackageName());
                ltmId[i] = getResources().getIdentifier("tab02_viewpager_week_ltm0" + c, "id", m_act.getPackageName());
                llArr[i] = v.findViewById(layoutIdArr[i]);

                // Example: on page 2, row 2 gets the highlight color and recolored low-temperature
                // text, while rows 0, 1, 3 and 4 get tags and the click listener. The current row
                // stays unclickable.
                if (i == position) {
                    llArr[position].setBackgroundColor(getResources().getColor(R.color.tab02_golfforecast_bgcolor_before));
                    ((TextView) v.findViewById(ltmId[position])).setTextColor(Color.parseColor("#0d3582"));
                } else {
                    // The boxed row index is what weekClickListener casts back and passes to
                    // setCurrentItem.
                    llArr[i].setTag(i);
                    llArr[i].setOnClickListener(weekClickListener);
                }
            }
        }
    }

    /**
     * ret and flag carry the download outcome from doInBackground to onPostExecute. flag is true
     * only when both the download and the read succeed.
     */
    private class DownloadThread extends AsyncTask<String, Object, Object> {
        MyProgressDialog progressDialog;
        int ret = 0;
        boolean flag = false;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work starts, then dismissed in
            // onPostExecute.
            progressDialog = MyProgressDialog.show(m_act, "", "", true, false);
        }

        @Override
        protected Object doInBackground(String... arg0) {
            try {
                // The stored area index chooses what is downloaded. The same index is then passed
                // to the read step.
                ret = golfData.DownloadForecastWeatherXML(sharedData.ReadAreaIndex());
                // Reading is attempted only after a successful download. Any other code stays in
                // ret with flag false, for onPostExecute to report.
                if (ret == GolfData.DOWNLOAD_SUCCESS) {
                    if (golfData.ReadGolfForecastWeather(sharedData.ReadAreaIndex()))
                        flag = true;
                    else {
                        // flag stays false, so onPostExecute also takes its failure branch with
                        // this ret.
                        ret = 4;
                        new G_Dialog().OneButtonErrorDialog(m_act, "골프날씨", getString(R.string.FailErrorMsg), 2, ret);
                    }
                }
            } catch (Exception e) {
                // onPostExecute ignores the returned exception and relies on flag. Any exception
                // leaves flag false, so it is reported through ret like other failures.
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A rebuilt activity has already lost the dialog's window.
            if (progressDialog != null && !m_act.isDestroyed())
                progressDialog.dismiss();
            // A fragment that has left its activity has no views or resources to show the result in;
            // after a failure the tab still downloads again when it is next shown.
            if (!isAdded()) {
                if (!flag)
                    new SharedData(m_act).SetPageState(1, false);
                return;
            }

            // ReadData reloads data and rebuilds both adapters, returning both pagers to page 0.
            if (flag) {
                ReadData();
            } else {
                String msg = "";
                // Only NON_NETWORKSTATUS gets the connection message. Every other failure code,
                // including 4 from the read step, gets the general failure message.
                if (ret == GolfData.NON_NETWORKSTATUS) {
                    msg = getString(R.string.NotConnectErrorMsg);
                } else {
                    msg = getString(R.string.FailErrorMsg);
                }
                new G_Dialog().OneButtonErrorDialog(m_act, "골프날씨", msg, 2, ret);
                // Same page-state reset as on the detached path.
                new SharedData(m_act).SetPageState(1, false);
            }
        }
    }
}
