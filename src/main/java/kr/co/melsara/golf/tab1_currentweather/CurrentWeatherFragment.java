/*
 * Shows the current-weather tab: stored weather fills the header views, one clickable row is built
 * per course, and matching ad images rotate below. onCreateView loads the icon, condition and
 * golf-index arrays, creates the data helpers, binds the views, then draws the stored data with
 * ReadData(false). When the "state" argument is true, DownloadThread fetches new weather and ad
 * data and, on success, redraws with ReadData(true) and starts the ads; otherwise ads start at
 * once. curValue is shared by the header, ad selection and row clicks, so ReadData must run before
 * AdStart. adValue and adIndex are shared between AdsetData and the ad timer.
 */
package kr.co.melsara.golf.tab1_currentweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.WebActivity;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;
import kr.co.melsara.golf.func.MyProgressDialog;
import kr.co.melsara.golf.func.SharedData;

public class CurrentWeatherFragment extends Fragment {
	View rootView;
	/**
	 * Copied from the "state" argument; when true onCreateView starts a download instead of
	 * showing ads straight away. ReadData has a parameter of the same name that hides this field
	 * inside it.
	 */
	boolean state = false;
	
	Activity m_act;
	
	SharedData sharedData;
	GolfData golfData;			//data
	Tab01Data data;			//data
	
	TypedArray curIcons;
	String[] curConditions, golfIndexTxts;
	
	LinearLayout[] courseLayout, addLayout;
	
	HoleValue holeValue;
	CurrentValue curValue;
	
	CurrentView curView;
	
	LinearLayout holeLayout;
	
	/**
	 * Position in the adValue lists of the next ad to show; AdsetData resets it to 0 and onTick
	 * wraps it back to 0.
	 */
	int adIndex = 0;
	
	CountDownTimer AdTimer;
	
	Display dis;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab01_currentweather_layout, container, false);
		m_act = getActivity();
		curIcons = m_act.getResources().obtainTypedArray(R.array.iconsArr_3x);
		curConditions = m_act.getResources().getStringArray(R.array.conditionsArr);
		golfIndexTxts = m_act.getResources().getStringArray(R.array.golfindexTxtArr);
		InitData();
		InitView();
		
		// Without arguments state stays false, so no download runs and only stored data is shown.
		if(getArguments() != null) {
			state = getArguments().getBoolean("state");
		}
		
		// Passing false draws stored data without the area-change alert and without saving the
		// area index.
		ReadData(false);
		
		if(state) {
			new DownloadThread().execute();
		} else {	
			AdStart();
		}
		
		return rootView;
	}
	
	/**
	 * Rebuilds the ad list from the current weather, then replaces any running timer so only one
	 * rotation updates the ad view. The timer runs for 1800000 ms (30 minutes), ticks every 10000
	 * ms (10 seconds), and onFinish restarts it, so rotation only stops when onDestroy cancels it.
	 */
	void AdStart() {
		AdsetData();
		if(AdTimer != null) {
			AdTimer.cancel();
		}
		AdTimer = new CountDownTimer(1800000, 10000) {
			@Override
			public void onTick(long arg0) {
				// The wrap runs before the empty check: with 3 ads the index goes 0, 1, 2, 0, and
				// with no ads it stays 0 and the view is left as it is.
				if(adIndex >= adValue.title.size()) {
					adIndex = 0;
				}
				if(adValue.title.size() != 0) {
					setAdImage(adValue.filename.get(adIndex), adIndex, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index comes from the view's tag, not adIndex, because adIndex
							// has already been incremented by the time the user taps.
							int index = (Integer) v.getTag();
							
							Intent intent = new Intent(m_act, WebActivity.class);
							intent.putExtra("title", adValue.title.get(index));
							intent.putExtra("url", adValue.url.get(index));
							startActivity(intent);
						}
					});
					adIndex++;
				}
			}

			@Override
			public void onFinish() {
				AdTimer.start();
			}
		}.start();
	}
	
	/**
	 * Decodes an image from the app's private files into the ad view and makes it open the given
	 * listener. The old bitmap and listener are cleared first, so if the file can't be opened the
	 * view ends up empty and no longer opens the previous ad's link.
	 */
	public void setAdImage(String filename, final int index, View.OnClickListener listener) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		
		try {
			curView.currentAd_iv.setImageBitmap(null);
			curView.currentAd_iv.setOnClickListener(null);
			
			BufferedInputStream buf = new BufferedInputStream(m_act.openFileInput(filename));
			Bitmap ad = BitmapFactory.decodeStream(buf);
			buf.close();
			curView.currentAd_iv.setImageBitmap(ad);
			
			// The listener reads this index back to pick the matching title and url.
			curView.currentAd_iv.setTag(index);
			curView.currentAd_iv.setOnClickListener(listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the rotation so no further ticks touch the views of a destroyed fragment.
		if(AdTimer != null) {
			AdTimer.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	//initView
	void InitView() {
		curView = new CurrentView();
		
		curView.golfindexIc_tv = rootView.findViewById(R.id.currentweather_golfindex_ic_tv);
		curView.golfindexTxt_tv = rootView.findViewById(R.id.currentweather_golfindex_txt_tv);
		
		curView.currentIc_iv = rootView.findViewById(R.id.currentweather_ic_iv);
		curView.currentCd_tv = rootView.findViewById(R.id.currentweather_cd_tv);
		curView.currentDate_tv = rootView.findViewById(R.id.currentweather_date_tv);
		curView.currentTime_tv = rootView.findViewById(R.id.currentweather_time_tv);
		curView.currentTemp_tv = rootView.findViewById(R.id.currentweather_temp_tv);
		curView.currentWindd_tv = rootView.findViewById(R.id.currentweather_windd_tv);
		curView.currentWinds_tv = rootView.findViewById(R.id.currentweather_winds_tv);
		curView.currentRf_tv = rootView.findViewById(R.id.currentweather_rainfall_tv);
		curView.currentHm_tv = rootView.findViewById(R.id.currentweather_huminity_tv);
		
		curView.currentAd_iv = rootView.findViewById(R.id.currentweather_ad_iv);
		
		// Container for the course rows; ReadData empties it and fills it again on each call.
		holeLayout = rootView.findViewById(R.id.currentweather_course_inflatelayout);
	}
	
	//set value
	void ReadData(boolean state) {
		//curValue
		curValue = new CurrentValue();
		curValue.setAwsFlag(data.ReadAwsFlag());
		curValue.setDate(data.ReadDate());
		curValue.setData(data.ReadNowData());
		curValue.setCourseCnt(data.ReadCourseCnt());
		SetCurrentView();
		
		holeValue = new HoleValue();
		//infalte View
		LayoutInflater vi = (LayoutInflater) m_act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		holeLayout.removeAllViews();
		
		// Both lists are sorted by the full stored entry before the prefix is removed. Position i
		// therefore names the same course in both lists only if the two sets use matching
		// prefixes.
		final ArrayList<String> holenamelist = ParsingValueSet(data.ReadHoleNameSet());
		final ArrayList<String> holecntlist = ParsingValueSet(data.ReadHoleCountSet());
		
		// Any exception inside this block ends row building without a message; rows already added
		// stay, and the area index below is still saved.
		try {
			courseLayout = new LinearLayout[curValue.getCourseCnt()];
			addLayout = new LinearLayout[curValue.getCourseCnt()];
			
			for(int i =0; i<curValue.getCourseCnt(); i++) {
				addLayout[i] = (LinearLayout) vi.inflate(R.layout.tab01_currentweather_holeweather_item_layout, null);
				courseLayout[i] = addLayout[i].findViewById(R.id.currentweather_holeweather_item_layout);
				
				// A single course gets the fully rounded background, the first of several gets the
				// top one and the last gets the bottom one. Middle rows keep their inflated
				// background, so 3 courses give top, default, bottom.
				if(i == 0) {
					if(curValue.getCourseCnt() == 1) {
						addLayout[i].setBackgroundResource(R.drawable.btn_holeweather_item);
					} else {
						addLayout[i].setBackgroundResource(R.drawable.btn_holeweather_item_top);
					}
				} else if(i == curValue.getCourseCnt()-1) {
					addLayout[i].setBackgroundResource(R.drawable.btn_holeweather_item_bottom);
				}
				
				//aws 없을 경우 setting
				if(!curValue.getAwsFlag()) {
					//text
					((TextView) addLayout[i].findViewById(R.id.currentweather_holeweather_item_name_tv)).setTextColor(Color.parseColor("#A4A4A4"));
					//image
					((ImageView) addLayout[i].findViewById(R.id.currentweather_holeweather_item_ic_iv)).setColorFilter(Color.parseColor("#A4A4A4"));
					((ImageView) addLayout[i].findViewById(R.id.currentweather_holeweather_item_arrow_ic_iv)).setColorFilter(Color.parseColor("#A4A4A4"));
					//close
					if(i == 0) {
						// Without AWS the row is greyed and gets an "_on" background by the same
						// position rule, and middle rows get one as well.
						if(curValue.getCourseCnt() == 1) {
							addLayout[i].setBackgroundResource(R.drawable.img_tab01_holeweather_item_on);
						} else {
							addLayout[i].setBackgroundResource(R.drawable.img_tab01_holeweather_item_top_on);
						}
					} else if(i == curValue.getCourseCnt()-1) {
						addLayout[i].setBackgroundResource(R.drawable.img_tab01_holeweather_item_bottom_on);
					} else {
						addLayout[i].setBackgroundResource(R.drawable.img_tab01_holeweather_item_middle_on);
					}
				}
				
				//set text
				((TextView) addLayout[i].findViewById(R.id.currentweather_holeweather_item_name_tv)).setText(holenamelist.get(i));
				
				//tag setting, 코스이름#코스홀수#풍향각도
				addLayout[i].setTag(String.format(Locale.US, "%s#%s#%f", holenamelist.get(i), holecntlist.get(i), curValue.getAngle()));
				// The tag has the form name#holes#angle, for example "A#9#45.000000". Locale.US
				// keeps "." as the decimal mark so Float.valueOf can read it back, and
				// holeNameListener splits it on "#".
				addLayout[i].setOnClickListener(holeNameListener);
				
				//add
				holeLayout.addView(addLayout[i]);
			}
			
			//aws 안되고 설정 바뀔 경우 alert
			if(!curValue.getAwsFlag() && state) {
				// The alert appears only after a download, when the area has no AWS and it differs
				// from the area saved last time.
				if(sharedData.ReadOldAreaIndex() != sharedData.ReadAreaIndex()) {
					new G_Dialog().OneButtonDialog(m_act, "골프날씨", m_act.getResources().getString(R.string.currentweather_holeweather_noaws));
				}
			}
		} catch(Exception e) {
			
		}
		
		//remember the current area index for the next comparison
		if(state) {
			// This is saved after the comparison above, so the next download compares against the
			// area shown now.
			sharedData.SetOldAreaIndex(sharedData.ReadAreaIndex());
		}
	}
	
	/**
	 * Copies the set, sorts it as strings, and keeps each entry's text after its first "#". For
	 * example {"2#B", "1#A"} becomes ["A", "B"]. Entries without "#" stay whole because indexOf
	 * returns -1. String sorting puts "10#x" before "2#y".
	 */
	ArrayList<String> ParsingValueSet(Set<String> values) {
		ArrayList<String> ay = new ArrayList<String>(values);
		Collections.sort(ay);
		
		for(int i=0; i<ay.size(); i++) {
			ay.set(i, ay.get(i).substring(ay.get(i).indexOf("#")+1));
		}
		
		return ay;
	}
	
	//현재날씨 setting
	void SetCurrentView() {
		// If setData got "-", golfIndex is still "0" and the other text fields are still null.
		curView.golfindexIc_tv.setText(curValue.getGolfIndex());
		curView.golfindexTxt_tv.setText(curValue.getGolfIndexTxt());
		
		curView.currentIc_iv.setImageDrawable(curValue.getIcon());
		curView.currentCd_tv.setText(curValue.getCondition());
		curView.currentDate_tv.setText(curValue.getDate());
		curView.currentTime_tv.setText(curValue.getHour());
		curView.currentTemp_tv.setText(curValue.getTemp());
		curView.currentWindd_tv.setText(curValue.getWindd());
		curView.currentWinds_tv.setText(curValue.getWinds());
		curView.currentRf_tv.setText(curValue.getRainfall());
		curView.currentHm_tv.setText(curValue.getHumidity());
	}
	
	//Ad set
	void AdsetData() {
		// Picks ads from slots 0 to 6 in order. Each slot that is applied and matches curValue
		// adds title, url and filename together, which keeps the three lists parallel. An
		// exception in any slot skips the later slots but keeps those already added.
		data.setAdData();
		adValue = new AdValue();
		//index 초기화
		adIndex = 0;
		
		try {
			if(data.getAdApply(0)) {	//current
				if(curValue.getIcontoInt() == 5 || curValue.getIcontoInt() == 7 ||
						curValue.getIcontoInt() == 8 || curValue.getIcontoInt() == 9) {
					adValue.title.add(data.getAdTitle(0));
					adValue.url.add(data.getAdUrl(0));
					adValue.filename.add(data.getAdFilename(0));
				}
			}
			if(data.getAdApply(1)) {	//미세먼지
				if(curValue.getIcontoInt() == 6 || curValue.getIcontoInt() == 10) {
					adValue.title.add(data.getAdTitle(1));
					adValue.url.add(data.getAdUrl(1));
					adValue.filename.add(data.getAdFilename(1));
				}
			}
			if(data.getAdApply(2)) {	//기온이 높을 경우 + 맑음,구름
				if(curValue.getIcontoInt() == 1 || curValue.getIcontoInt() == 2 ||
						curValue.getIcontoInt() == 3 || curValue.getIcontoInt() == 4) {
					if(data.getSubcon(2) != null && !data.getSubcon(2).equals("-")) {
						// "-" or null means the slot has no threshold and is skipped. With
						// temperature "31" and threshold "30" the ad is added, because the test is
						// >=.
						if(Float.valueOf(curValue.getTemp()) >= Float.valueOf(data.getSubcon(2))) {
							adValue.title.add(data.getAdTitle(2));
							adValue.url.add(data.getAdUrl(2));
							adValue.filename.add(data.getAdFilename(2));
						}
					}
				}
			}
			if(data.getAdApply(3)) {
				if(curValue.getTemp() != null && data.getSubcon(3) != null && !data.getSubcon(3).equals("-")) {
					// Strictly below: a threshold of "5" adds the ad at 4.9 but not at 5.
					if(Float.valueOf(curValue.getTemp()) < Float.valueOf(data.getSubcon(3))) {
						adValue.title.add(data.getAdTitle(3));
						adValue.url.add(data.getAdUrl(3));
						adValue.filename.add(data.getAdFilename(3));
					}
				}
			}
			if(data.getAdApply(4)) {
				if(curValue.getHumidity() != null && data.getSubcon(4) != null && !data.getSubcon(4).equals("-")) {
					// Humidity at or below the threshold adds the ad, so 40 matches a threshold of
					// "40".
					if(Float.valueOf(curValue.getHumidity()) <= Float.valueOf(data.getSubcon(4))) {
						adValue.title.add(data.getAdTitle(4));
						adValue.url.add(data.getAdUrl(4));
						adValue.filename.add(data.getAdFilename(4));
					}
				}
			}
			if(data.getAdApply(5)) {	//기온 X ~ X 사이(기온)
				if(curValue.getIcontoInt() == 1 || curValue.getIcontoInt() == 2 || curValue.getIcontoInt() == 3) {
					if(data.getSubcon(5) != null && !data.getSubcon(5).equals("-")) {
						// The value is "low,high" with both ends excluded: with "10,20", 15 adds
						// the ad and 20 does not. A value without a comma makes tmp[1] throw, and
						// the catch then skips slot 6 as well.
						String[] tmp = data.getSubcon(5).split(",");
						if(tmp != null) {
							//기온 사이 체크
							if(Float.valueOf(curValue.getTemp()) >Float.valueOf(tmp[0]) && 
									Float.valueOf(curValue.getTemp()) < Float.valueOf(tmp[1])) {
								adValue.title.add(data.getAdTitle(5));
								adValue.url.add(data.getAdUrl(5));
								adValue.filename.add(data.getAdFilename(5));
							}
						}
					}
				}
			}
			// This slot ignores the weather and is added whenever it is applied.
			if(data.getAdApply(6)) {	//기타광고 - 항시
				adValue.title.add(data.getAdTitle(6));
				adValue.url.add(data.getAdUrl(6));
				adValue.filename.add(data.getAdFilename(6));
			}
		} catch(Exception e) {
			
		}
		
		for(int i=0; i<adValue.filename.size(); i++) {
			Log.e("ad", " use filename - " + adValue.filename.get(i));
		}
	}
	
	//init data
	void InitData() {
		// Every helper takes m_act, so this must run after getActivity in onCreateView.
		sharedData = new SharedData(m_act);
		golfData = new GolfData(m_act);
		data = new Tab01Data(m_act);
	}

	/**
	 * Holds the header and ad views found once in InitView.
	 */
	class CurrentView {
		TextView golfindexIc_tv, golfindexTxt_tv;
		
		ImageView currentIc_iv;
		TextView currentCd_tv, currentDate_tv, currentTime_tv, currentTemp_tv, currentWindd_tv, currentWinds_tv, currentRf_tv, currentHm_tv;
		ImageView currentAd_iv;
	}
	
	/**
	 * addValue splits on "#", ignores field 0 and needs at least six fields; initValue empties all
	 * five lists together.
	 */
	class HoleValue {
		ArrayList<String> holeNum = new ArrayList<String>();
		ArrayList<String> par = new ArrayList<String>();
		ArrayList<String> degree = new ArrayList<String>();
		ArrayList<String> holeImg = new ArrayList<String>();
		ArrayList<String> manual = new ArrayList<String>();

		void addValue(String value) {
			String[] strAy = value.split("#");
			holeNum.add(strAy[1]);
			par.add(strAy[2]);
			degree.add(strAy[3]);
			holeImg.add(strAy[4]);
			manual.add(strAy[5]);
		}

		void initValue() {
			holeNum.clear();
			par.clear();
			degree.clear();
			holeImg.clear();
			manual.clear();
		}
	}
	
	class CurrentValue {
		/**
		 * Index 0 is "-" so Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7, indexes the
		 * Korean day names directly.
		 */
		final String[] week = {"-", "일", "월", "화", "수", "목", "금", "토"};
		boolean awsFlag;
		int month, day, dow, hour;
		String golfIndex = "0";
		int icon, courseCnt = 0;
		String temp, windd, winds, humi, rainF;
		float angle;

		void setAwsFlag(boolean state) {
			awsFlag = state;
		}
		
		boolean getAwsFlag() {
			return awsFlag;
		}
		
		void setDate(String str) {
			// Only a 10-character yyyyMMddHH string is parsed, in Seoul time. Any other length
			// gives month, day, weekday and hour of 1. A 10-character string that fails to parse
			// leaves the fields at 0, so getDate shows "00/00(-)".
			if(str.length() == 10) {
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHH");
					f.setTimeZone(c.getTimeZone());
					c.setTime(f.parse(str));
					month = c.get(Calendar.MONTH) + 1;
					day = c.get(Calendar.DAY_OF_MONTH);
					dow = c.get(Calendar.DAY_OF_WEEK);
					hour = c.get(Calendar.HOUR_OF_DAY);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				month = 1;
				day = 1;
				dow = 1;
				hour = 1;
			}
		}

		String getDate() {
			return String.format(Locale.getDefault(), "%02d/%02d(%s)", month, day, week[dow]);
		}

		String getHour() {
			// Hour 9 gives "09시 현재".
			return String.format(Locale.getDefault(), "%02d시 현재", hour);
		}

		void setData(String data) {
			// The value has the form icon#temp#windd#winds#humi#rain#golfIndex, with an optional
			// eighth field for the wind angle, and needs at least seven fields. "-" alone means no
			// data and leaves every field at its default. An icon of "-" becomes 1 and an angle of
			// "-" becomes 0.
			if(data.equals("-")) {
				return;
			}
			
			String[] strAy = data.split("#");
			if(strAy[0].equals("-")) {
				strAy[0] = "1";
			}
			
			icon = Integer.valueOf(strAy[0]);
			temp = strAy[1];
			windd = strAy[2];
			winds = strAy[3];
			humi = strAy[4];
			rainF = strAy[5];
			golfIndex = strAy[6];
			
			if(strAy.length == 8) {
				if(strAy[7].equals("-")) {
					strAy[7] = "0";
				}
				angle = Float.valueOf(strAy[7]);
			}
		}

		int getIcontoInt() {
			return icon;
		}
		
		Drawable getIcon() {
			// icon is used as an index into both the icon array and the condition array, so it
			// must lie within their bounds.
			return curIcons.getDrawable(icon);
		}

		String getCondition() {
			return curConditions[icon];
		}

		String getTemp() {
			return temp;
		}

		String getWindd() {
			return windd;
		}

		String getWinds() {
			return winds;
		}
		
		String getHumidity() {
			return humi;
		}
		
		String getRainfall() {
			return rainF;
		}
		
		String getGolfIndex() {
			return golfIndex;
		}
		
		String getGolfIndexTxt() {
			if(golfIndexTxts != null) {
				// golfIndex is parsed as an int and used as an index into the golf-index text
				// array.
				return golfIndexTxts[Integer.valueOf(golfIndex)];
			}
			return "";
		}
		
		float getAngle() {
			return angle;
		}
		
		void setCourseCnt(int cnt) {
			courseCnt = cnt;
		}
		
		int getCourseCnt() {
			return courseCnt;
		}
	}
	
	/**
	 * Downloads the area's weather and the ad data off the UI thread, with a progress dialog shown
	 * meanwhile. ret holds the weather result only.
	 */
	private class DownloadThread extends AsyncTask<String, Object, Object> {
		MyProgressDialog progressDialog;
		int ret = 0;
		
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(m_act, "", "", true, false);
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				ret = golfData.DownloadCurrentWeatherXML(sharedData.ReadAreaIndex());
				if(ret == GolfData.DOWNLOAD_SUCCESS) {
					if(!golfData.ReadCurrentWeather(sharedData.ReadAreaIndex())) {
						// A successful download whose data can't be read replaces the success code
						// with 4.
						ret = 4;
					}
				}
				//ad
				if(golfData.DownloadAdXML() == GolfData.DOWNLOAD_SUCCESS) {
					golfData.ReadAD();
				}
			} catch (Exception e) {
				// onPostExecute decides only from ret, so an exception counts as a failure.
				ret = GolfData.UNKONWN_NETWORKERROR;
				return e;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A rebuilt activity has already lost the dialog's window.
			if(progressDialog != null && !m_act.isDestroyed()) {
				progressDialog.dismiss();
			}
			// A fragment that has left its activity has no views or resources to show the result
			// in; after a failure the tab still downloads again when it is next shown.
			if(!isAdded()) {
				if(ret != GolfData.DOWNLOAD_SUCCESS) {
					new SharedData(m_act).SetPageState(0, false);
				}
				return;
			}
			
			if(ret == GolfData.DOWNLOAD_SUCCESS) {
				// The header and rows are redrawn from the new data first, because AdStart picks
				// ads from curValue.
				ReadData(true);
				AdStart();
			} else {
				String msg = "";
				if(ret == GolfData.NON_NETWORKSTATUS) {
					msg = getString(R.string.NotConnectErrorMsg);
				} else {
					msg = getString(R.string.FailErrorMsg);
				}
				new G_Dialog().OneButtonErrorDialog(m_act, "골프날씨", msg, 1, ret);
				new SharedData(m_act).SetPageState(0, false);
			} 
		}
	}
	
	View.OnClickListener holeNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows of an area without AWS ignore clicks.
			if(curValue.getAwsFlag()) {
				String tag = (String) v.getTag();
				String[] strAy = tag.split("#");
				
				String title = strAy[0];
				// Parses the name#holes#angle tag built in ReadData and passes the three parts to
				// HoleListActivity.
				int holecnt = Integer.valueOf(strAy[1]);
				float windd = Float.valueOf(strAy[2]);
				
				Intent intent = new Intent(m_act, HoleListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("holecnt", holecnt);
				intent.putExtra("windd", windd);
				startActivity(intent);
			}
		}
	};
	
	//광고
	AdValue adValue = null;
	/**
	 * Three parallel lists in which position i of each describes the same ad.
	 */
	private class AdValue {
		public ArrayList<String> title = null;
		public ArrayList<String> url = null;
		public ArrayList<String> filename = null;
		
		public AdValue() {
			title= new ArrayList<String>();
			url= new ArrayList<String>();
			filename= new ArrayList<String>();
		}
		
		public void clear() {
			if(title != null) {
				title.clear();
			}
			if(url != null) {
				url.clear();
			}
			if(filename != null) {
				filename.clear();
			}
		}
	}
}
