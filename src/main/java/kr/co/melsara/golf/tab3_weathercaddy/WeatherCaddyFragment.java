/*
 * Lists the saved golf reservations for the weather tab, or shows an intro panel when there are
 * none. onCreateView creates the shared Tab03Data and binds the views, and every onResume reloads
 * the reservation keys, sets the intro panel's visibility and rebuilds the ReserveAdapter after
 * data.setData(). Each row loads its course logo in a background AsyncTask. The row's view button
 * opens WeatherCaddyPopup with the reservation key, and its delete button confirms before removing
 * the reservation and reloading. Row buttons carry their values in "#"-joined view tags that the
 * click handlers split back apart.
 */
package kr.co.melsara.golf.tab3_weathercaddy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Set;

import kr.co.melsara.golf.R;
import kr.co.melsara.golf.func.G_Dialog;

public class WeatherCaddyFragment extends Fragment {

	/**
	 * Set in onCreateView and used as the context for intents and dialogs, including those opened
	 * from adapter rows.
	 */
	Activity mAct;
	/**
	 * Shared by the fragment and its adapter; rows read values by position, so setData() must run
	 * before an adapter is built, as addReserveView does.
	 */
	Tab03Data data;

	RelativeLayout introLayout;
	Button addReserve_Btn;
	Set<String> reserveSet;
	ListView reserveList;
	/**
	 * Stays null until the first addReserveView, which is why ReloadReserveView checks it before
	 * clearing.
	 */
	ReserveAdapter rAdapter = null;

	/**
	 * After the add screen closes, the fragment's onResume reloads the list, so a new reservation
	 * appears without extra wiring.
	 */
	final OnClickListener addReserveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mAct, WeatherCaddyAddReserve.class));
		}
	};

	final OnClickListener viewListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer cnt = (Integer) v.getTag();
			Toast.makeText(v.getContext(), "index = "+cnt, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(mAct, WeatherCaddyPopup.class));
		}
	};

	public WeatherCaddyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab03_weathercaddy_layout, container, false);
		mAct = getActivity();
		// Created per view, so a recreated view starts from freshly read reservation data.
		data = new Tab03Data(mAct);

		initView(rootView);

		return rootView;
	}

	public void initView(View v) {
		introLayout = v.findViewById(R.id.tab03_weathercaddy_intro_inflate);
		addReserve_Btn = v.findViewById(R.id.tab03_weathercaddy_booking_btn);
		addReserve_Btn.setOnClickListener(addReserveListener);

		reserveList = v.findViewById(R.id.tab03_weathercaddy_lv);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up reservations added or deleted while another screen
		// was in front.
		ReloadReserveView();
	}

	void ReloadReserveView() {
		// The key set only decides whether the intro panel shows; the rows themselves come from
		// data.setData() in addReserveView.
		reserveSet = data.getReserveKeyStringSet();

		if (reserveSet == null || reserveSet.isEmpty()) {
			ShowIntroPage();
			// When there are no keys, any previous adapter is emptied; addReserveView still runs
			// next and installs a new adapter sized by data.getReserveSize().
			if (rAdapter != null) {
				rAdapter.clear();
				rAdapter.notifyDataSetChanged();
				reserveList.setAdapter(rAdapter);
			}
		} else {
			HideIntroPage();
		}
		addReserveView();
	}

	void ShowIntroPage() {
		introLayout.setVisibility(View.VISIBLE);
	}

	void HideIntroPage() {
		introLayout.setVisibility(View.GONE);
	}

	public void addReserveView() {
		data.setData();
		// The row count is fixed here from getReserveSize(), so a changed reservation set needs a
		// new adapter rather than a notify call.
		rAdapter = new ReserveAdapter(mAct, R.layout.tab03_weathercaddy_item, data.getReserveSize());
		reserveList.setAdapter(rAdapter);
	}

	private class ReserveAdapter extends ArrayAdapter<String> {
		int mResource;
		Context mContext;
		/**
		 * getCount returns this instead of the ArrayAdapter's own list, which the constructor
		 * leaves empty.
		 */
		int mCount = 0;
		/**
		 * One slot per position, filled in getView and read by GetImageFILE.onPostExecute to find
		 * the row's logo view.
		 */
		ImageView[] golfLogo_iv;

		public ReserveAdapter(Context context, int resource, int count) {
			super(context, resource);
			mContext = context;
			mResource = resource;
			mCount = count;
			golfLogo_iv = new ImageView[count];
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; a recycled row is refilled below.
			if (convertView == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(mResource, parent, false);
			}

			if (mCount != 0) {
				golfLogo_iv[pos] = convertView.findViewById(R.id.tab03_weathercaddy_item_logo_iv);
				// The row's view carries the position it shows now, so a late logo for an earlier
				// position is not set on it.
				golfLogo_iv[pos].setTag(pos);

				// The position is passed as a string and parsed back in doInBackground so the
				// result can find its logo slot.
				new GetImageFILE().execute(data.getImgUrlValue(pos), String.valueOf(pos));

				((TextView) convertView.findViewById(R.id.tab03_weathercaddy_item_golfname)).setText(data.getNameValue(pos));
				((TextView) convertView.findViewById(R.id.tab03_weathercaddy_item_bookingdate)).setText(data.getDateValue(pos));
				((Button) convertView.findViewById(R.id.tab03_weathercaddy_item_view_btn)).setTag(data.getKeyValue(pos) + "#" + pos);

				((Button) convertView.findViewById(R.id.tab03_weathercaddy_item_view_btn)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The tag has the form "key#position"; for example "K7#2" gives mKey "K7"
						// and position 2.
						String[] key = ((String) v.getTag()).split("#");
						String mKey = key[0];
						int position = Integer.valueOf(key[1]);

						// Only result 0 opens the popup with the reservation key; 1 and any other
						// value each show a different one-button dialog instead.
						int err = data.checkReserveTime(data.getTimeValue(position));

						if(err == 0) {
							Intent intent = new Intent(mContext, WeatherCaddyPopup.class);
							intent.putExtra("key", mKey);
							startActivity(intent);
						} else if(err == 1) {
							// 지난 예약
							new G_Dialog().OneButtonDialog(mAct, "\uace8\ud504\ub0a0\uc528",
									"\uc9c0\ub098\uac04 \uc608\uc57d\uc815\ubcf4\ub294 \uc0ad\uc81c\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
						} else {
							// 아직 확인 가능 기간 전
							new G_Dialog().OneButtonDialog(mAct, "\uace8\ud504\ub0a0\uc528",
									"\uc608\uc57d\uc77c 3\uc77c \uc804\ubd80\ud130 \ud655\uc778\uc774 \uac00\ub2a5 \ud569\ub2c8\ub2e4.");
						}
					}
				});

				((Button) convertView.findViewById(R.id.tab03_weathercaddy_item_del_btn)).setTag(
						String.format(Locale.getDefault(), "%s#%s#%s",
								data.getKeyValue(pos), data.getNameValue(pos), data.getDateValue(pos)));
				((Button) convertView.findViewById(R.id.tab03_weathercaddy_item_del_btn)).setOnClickListener(new OnClickListener() {
					// Kept as a listener field so the dialog callback reads the key from the most
					// recent click.
					String[] tmpValue;
					@Override
					public void onClick(View v) {
						String value = (String) v.getTag();
						if (value != null) {
							// The tag has the form "key#name#date": index 0 is used for deletion,
							// indexes 1 and 2 fill the confirmation message.
							tmpValue = value.split("#");
							String msg = String.format(Locale.getDefault(),
									"[%s]\n%s\uc5d0 \ub300\ud55c \uc608\uc57d \uae30\ub85d\uc744 \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
									tmpValue[1], tmpValue[2]);

							new G_Dialog().TwoButtonDialog(mAct, "\uace8\ud504\ub0a0\uc528", msg, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deleting and then reloading rebuilds the whole list, and
									// shows the intro panel if this was the last reservation.
									data.delReserveKeyStringSet(tmpValue[0]);
									ReloadReserveView();
								}
							});
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Downloads one row's logo; position is set on the background thread and read back in
		 * onPostExecute.
		 */
		private class GetImageFILE extends AsyncTask<String, Void, Bitmap> {
			int position;
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = downloadImage(params[0]);
				position = Integer.valueOf(params[1]);
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if(!Integer.valueOf(position).equals(golfLogo_iv[position].getTag())) {
					return;
				}
				// A failed download shows the loading placeholder rather than leaving the previous
				// image in place.
				if(result != null) {
					golfLogo_iv[position].setImageBitmap(result);
				} else {
					golfLogo_iv[position].setImageResource(R.drawable.img_loading);
				}
			}

			private Bitmap downloadImage(String imageUrl) {
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the image at full resolution.
				options.inSampleSize = 1;

				try {
					// A failed request makes getHttpConnection return null; decoding or closing it
					// then throws NullPointerException, which is caught, so this method returns
					// null.
					InputStream is = getHttpConnection(imageUrl);
					bitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (NullPointerException | IOException e) {
					return null;
				}
				return bitmap;
			}

			private InputStream getHttpConnection(String urlString) throws IOException {
				InputStream stream = null;
				// A malformed URL throws MalformedURLException, an IOException, which reaches
				// downloadImage's catch.
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();

				try {
					HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.connect();

					// Only HTTP 200 yields a stream; any other code disconnects and returns null,
					// as does any exception caught below.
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
	}
}
