/*
 * Shows the forecast for one golf reservation, chosen by the "key" intent extra. onCreate reads
 * Tab03Data and InitView finds the reservation's index. If the key matches a reservation, InitView
 * fills in the course name and date, starts the logo download and starts DownloadThread, which
 * fetches and parses the reservation's weather through GolfData. Only when both steps succeed does
 * it reload the reservation data and attach a two-page ViewPager, each page showing three forecast
 * slots; otherwise an error dialog is shown. The confirm button closes the screen in every case.
 */
package kr.co.melsara.golf.tab3_weathercaddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;
import kr.co.melsara.golf.func.MyProgressDialog;

public class WeatherCaddyPopup extends Activity {
	Tab03Data data;

	ImageView golf_Iv;
	ViewPager viewPager;

	ImageView left_Iv;
	ImageView right_Iv;

	/**
	 * Stays -1 when the key is missing or matches no reservation, which skips all reservation
	 * views and the weather download.
	 */
	int dataPosition = -1;
	/**
	 * Becomes null if the intent has no "key" extra, which InitView guards against.
	 */
	String mKey = "";

	Button confirm_Btn;

	PopupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weathercaddy_pop_layout);

		data = new Tab03Data(this);
		// Must run before InitView, whose key search relies on getReserveSize() and getKeyValue().
		data.setData();

		Intent intent = getIntent();
		if (intent != null) {
			mKey = intent.getStringExtra("key");
		}
		InitView();
	}

	void InitView() {
		if (mKey != null && !mKey.equals("")) {
			// Linear search that stops at the first reservation whose key equals mKey.
			for (int i = 0; i < data.getReserveSize(); i++) {
				if (data.getKeyValue(i).equals(mKey)) {
					dataPosition = i;
					break;
				}
			}
		}

		if (dataPosition != -1) {
			golf_Iv = findViewById(R.id.tab03_weathercaddy_popup_golfiv);
			new GetImageFILE().execute(data.getImgUrlValue(dataPosition));

			((TextView) findViewById(R.id.tab03_weathercaddy_popup_golfname)).setText(data.getNameValue(dataPosition));
			((TextView) findViewById(R.id.tab03_weathercaddy_popup_bookingdate)).setText(data.getDateValue(dataPosition));

			left_Iv = findViewById(R.id.tab03_weathercaddy_popup_left);
			right_Iv = findViewById(R.id.tab03_weathercaddy_popup_right);

			viewPager = findViewById(R.id.tab03_weathercaddy_popup_viewpager);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float v, int i1) {
				}

				@Override
				public void onPageSelected(int position) {
					// The left arrow is hidden on page 0 and the right arrow on page 1, so each
					// arrow shows only where another page lies; before any page change, the arrows
					// keep the layout's initial visibility.
					switch (position) {
						case 0: // 첫번째 페이지
							left_Iv.setVisibility(View.INVISIBLE);
							right_Iv.setVisibility(View.VISIBLE);
							break;

						case 1: // 두번째 페이지
							left_Iv.setVisibility(View.VISIBLE);
							right_Iv.setVisibility(View.INVISIBLE);
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// Passes the reservation's number and time as strings; DownloadThread parses the
			// number into an integer.
			new DownloadThread().execute(data.getNumberValue(dataPosition), data.getTimeValue(dataPosition));
		}

		// 확인
		confirm_Btn = findViewById(R.id.tab03_weathercaddy_popup_confirm_bnt);
		// Wired even when no reservation matched, so the screen can always be closed.
		confirm_Btn.setOnClickListener(confirmListener);
	}

	final View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Called only after a successful weather download, because the pages read their values from
	 * data when they are instantiated.
	 */
	void ReadViewPager() {
		adapter = new PopupAdapter(getApplicationContext());
		viewPager.setAdapter(adapter);
	}

	private class GetImageFILE extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			// With several URLs only the last bitmap is returned; this activity passes one.
			for (String url : urls) {
				bitmap = downloadImage(url);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {
				golf_Iv.setImageBitmap(result);
			} else {
				golf_Iv.setImageResource(R.drawable.img_loading);
			}
		}

		private Bitmap downloadImage(String url) {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			try {
				InputStream is = getHttpConnection(url);
				bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (NullPointerException | IOException e) {
				return null;
			}
			return bitmap;
		}

		private InputStream getHttpConnection(String urlString) throws IOException {
			InputStream stream = null;
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();

			try {
				HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.connect();

				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpURLConnection.getInputStream();
				} else {
					httpURLConnection.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return stream;
		}
	}

	/**
	 * flag and ret are written in doInBackground and read in onPostExecute to choose between the
	 * pager and an error dialog.
	 */
	class DownloadThread extends AsyncTask<String, Object, Object> {
		MyProgressDialog progressDialog;
		GolfData golfData;

		boolean flag = false;
		int ret = 0;

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts and dismissed in
			// onPostExecute, whatever the outcome.
			progressDialog = MyProgressDialog.show(WeatherCaddyPopup.this, "", "", true, false);
			golfData = new GolfData(WeatherCaddyPopup.this);
		}

		@Override
		protected Object doInBackground(String... params) {
			// These defaults are used only when no parameters are passed.
			int golfnum = 1;
			String bookDate = "";

			if (params != null) {
				golfnum = Integer.valueOf(params[0]);
				bookDate = params[1];
			}

			try {
				ret = golfData.DownloadReserveWeatherXML(golfnum, bookDate);
				if (ret == GolfData.DOWNLOAD_SUCCESS) {
					if (golfData.ReadGolfReserveWeather(golfnum)) {
						flag = true;
					} else {
						// A failed parse after a successful download leaves flag false and sets
						// ret to 4, which is passed to the error dialog.
						ret = 4;
					}
				} else {
					flag = false;
				}

				return null;

			} catch (Exception e) {
				// The returned exception is not inspected; onPostExecute decides from flag and ret
				// alone, so an exception from GolfData leaves flag false and shows the error
				// dialog.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null) progressDialog.dismiss();

			if (flag) {
				// Reloads the reservation data before the pager is built so the pages show the
				// weather just parsed.
				data.getReserveData();
				ReadViewPager();
			} else {
				// Only GolfData.NON_NETWORKSTATUS gets the connection message; every other failure
				// code gets the general failure message.
				String msg = (ret == GolfData.NON_NETWORKSTATUS) ? getString(R.string.NotConnectErrorMsg) : getString(R.string.FailErrorMsg);
				new G_Dialog().OneButtonErrorDialog2(WeatherCaddyPopup.this, "\uace8\ud504\ub0a0\uc528", msg, 3, ret);
			}
		}
	}

	// Adapter
	private class PopupAdapter extends PagerAdapter {
		private LayoutInflater m_Inflater;
		/**
		 * Two pages of three slots each cover forecast entries 0 to 5.
		 */
		private static final int MAXPAGE = 2;

		public PopupAdapter(Context c) {
			super();
			m_Inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return MAXPAGE;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Each page's key object is its view, as returned by instantiateItem.
			return v == obj;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = m_Inflater.inflate(R.layout.weathercaddy_popup_viewpager_item_layout, null);

			// With getCount fixed at 2, only positions 0 and 1 are requested, so the else branch
			// is never taken.
			if(position == 0 || position == 1) {
				setPage(view, position);
			} else {
				view = null;
			}
			((ViewPager) container).addView(view);

			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		void setPage(View container, int page) {
			// Page 0 shows entries 0 to 2 and page 1 shows entries 3 to 5; for example, slot 2 on
			// page 1 reads entry 4.
			int dataIdx = (page == 0) ? 0 : 3;
			for (int i = 1; i <= 3; i++) {
				// IDs are found by name with a suffix of 1 to 3, such as
				// "weathercaddy_popup_viewpager_time2", so the layout must define all seven names
				// for each slot.
				int time = getResources().getIdentifier("weathercaddy_popup_viewpager_time" + i, "id", getPackageName());
				int ic = getResources().getIdentifier("weathercaddy_popup_viewpager_ic" + i, "id", getPackageName());
				int temp = getResources().getIdentifier("weathercaddy_popup_viewpager_temp" + i, "id", getPackageName());
				int humi = getResources().getIdentifier("weathercaddy_popup_viewpager_humi" + i, "id", getPackageName());
				int winds = getResources().getIdentifier("weathercaddy_popup_viewpager_winds" + i, "id", getPackageName());
				int rainf = getResources().getIdentifier("weathercaddy_popup_viewpager_rainf" + i, "id", getPackageName());
				int rainp = getResources().getIdentifier("weathercaddy_popup_viewpager_rainp" + i, "id", getPackageName());

				((TextView) container.findViewById(time)).setText(data.getHour(dataIdx));
				((ImageView) container.findViewById(ic)).setImageDrawable(data.getIcon(dataIdx));
				((TextView) container.findViewById(temp)).setText(data.getTemp(dataIdx));
				((TextView) container.findViewById(humi)).setText(data.getHumi(dataIdx));
				((TextView) container.findViewById(winds)).setText(data.getWinds(dataIdx));
				((TextView) container.findViewById(rainf)).setText(data.getRainf(dataIdx));
				((TextView) container.findViewById(rainp)).setText(data.getRainp(dataIdx));

				dataIdx++;
			}
		}
	}
}
