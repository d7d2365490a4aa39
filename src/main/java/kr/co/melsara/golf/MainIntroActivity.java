/*
 * Splash screen that, on each resume, downloads the current weather for the saved area, the golf
 * area lists and ad data in a background task. It then opens the privacy screen on first use or
 * the main screen otherwise. A failed load sets page state 0 to false and, unless the code is
 * NON_NETWORKSTATUS, shows an error dialog before moving on.
 */
package kr.co.melsara.golf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import kr.co.melsara.golf.func.G_Dialog;
import kr.co.melsara.golf.func.GolfData;
import kr.co.melsara.golf.func.MyProgressDialog;
import kr.co.melsara.golf.func.SharedData;

public class MainIntroActivity extends Activity {

	Context m_context;
	SharedData sharedData;
	GolfData golfData;
	String mKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout);

		sharedData = new SharedData(this);
		golfData = new GolfData(this);

		sharedData.SetOldAreaIndex(sharedData.ReadAreaIndex());

		InitData();
	}

	void InitData() {
		sharedData.InitPageState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task starts on every onResume, so coming back here before one finishes starts
		// another download and progress dialog.
		DownloadThread downloadThread = new DownloadThread();
		downloadThread.execute();
	}

	private class DownloadThread extends AsyncTask<String, Object, Object> {

		MyProgressDialog alertDialog;
		/**
		 * Status read by onPostExecute; set by the weather download and then replaced on a parse
		 * failure or exception.
		 */
		int ret = 0;

		@Override
		protected void onPreExecute() {
			alertDialog = MyProgressDialog.show(MainIntroActivity.this, "", "", true, false);
		}

		@Override
		protected Object doInBackground(String... values) {
			try {
				ret = golfData.DownloadCurrentWeatherXML(sharedData.ReadAreaIndex());

				// Only a successful download is parsed; a parse failure puts 4 in ret, which the
				// error dialog receives as its code.
				if (ret == GolfData.DOWNLOAD_SUCCESS) {
					if (!golfData.ReadCurrentWeather(sharedData.ReadAreaIndex())) {
						// 현재 날씨 파싱 실패
						ret = 4;
					}
				}

				// 골프장 데이타 리스트
				golfData.DownloadGolfAreaListXML();
				// Results of the list and ad calls are not checked. An exception is returned as
				// the result and counts as a failure in ret, which onPostExecute reads.
				golfData.ReadGolfAreaList();

				// 골프장 지역 데이타
				golfData.DownloadGolfListXML();

				if (golfData.DownloadAdXML() == GolfData.DOWNLOAD_SUCCESS) {
					golfData.ReadAD();
				}

			} catch (Exception e) {
				ret = GolfData.UNKONWN_NETWORKERROR;
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A screen that another download already moved on from, or that was rebuilt, shows nothing.
			if (isFinishing() || isDestroyed())
				return;
			if (alertDialog != null)
				alertDialog.dismiss();

			// Success and failure end on the same next screen and differ only in page state 0 and
			// the optional dialog. ReadFirstApp false sends the user to PrivacyStatementActivity,
			// which sets it to true.
			if (ret == GolfData.DOWNLOAD_SUCCESS) {
				new SharedData(MainIntroActivity.this).SetPageState(0, true);
				if( !new SharedData(MainIntroActivity.this).ReadFirstApp() ) {
					startActivity(new Intent(MainIntroActivity.this, PrivacyStatementActivity.class));
				} else {
					startActivity(new Intent(MainIntroActivity.this, MainActivity.class));
				}
				finish();
			} else {
				new SharedData(MainIntroActivity.this).SetPageState(0, false);
				if( ret != GolfData.NON_NETWORKSTATUS ) {
					new G_Dialog().OneButtonErrorDialog(MainIntroActivity.this, "골프날씨", getString(R.string.FailErrorMsg), 1,
							ret, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if( !new SharedData(MainIntroActivity.this).ReadFirstApp() ) {
								startActivity(new Intent(MainIntroActivity.this, PrivacyStatementActivity.class));
							} else {
								startActivity(new Intent(MainIntroActivity.this, MainActivity.class));
							}
							finish();
						}
					});
				} else {
					if( !new SharedData(MainIntroActivity.this).ReadFirstApp() ) {
						startActivity(new Intent(MainIntroActivity.this, PrivacyStatementActivity.class));
					} else {
						startActivity(new Intent(MainIntroActivity.this, MainActivity.class));
					}
					finish();
				}
			}
		}
	}
}
