/*
 * Shows one web page from an intent's "url" extra in a WebView, with a title bar, navigation
 * buttons and a More menu. A WebViewClient routes each navigation: mp4 links go to a video player,
 * and kakaolink links are split into a link and a message and sent to the messaging app, or to its
 * market page when that app is absent. http and https links stay in the WebView, and other schemes
 * go to any app that handles them. Each page start shows a progress dialog and warns when there is
 * no network. Each page finish hides the dialog and sets copyUrl, which the More menu's open, copy
 * and share actions all read.
 */
package kr.co.melsara.golf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;

public class WebActivity extends Activity implements View.OnClickListener{

	private static final int OLLEHSTORE = 1;
	private static final int OZSTORE = 3;
	private static final int PLAYSTORE = 0;
	private static final int SAMSUNGSTORE = 4;
	private static final int TSTORE = 2;

	private WebView webView;
	private String url = null;
	public String copyUrl = null;
	public String clibUrl = null;
	private ProgressDialog webDialog;
	TextView webTitle;
	/**
	 * These four fields hold the pieces of the last kakaolink URL; each such link overwrites them
	 * just before kakao is called.
	 */
	public String kakaoUrl;
	public String kakaoMsg;
	public String kakaoMsgRest;
	public String[] kakaoParts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		webTitle = findViewById(R.id.web_title);
		webDialog = new ProgressDialog(this);

		webView = this.findViewById(R.id.webView);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// JavaScript 를 활성화 합니다.
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages are always fetched from the network rather than the cache, so no stored copy is
		// shown offline.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Both extras are read once here; a missing extra gives null.
		url = getIntent().getStringExtra("url");
		// The More actions use copyUrl, which onPageFinished updates; until then it is the page asked for.
		copyUrl = url;
		webTitle.setText(getIntent().getStringExtra("title"));
		
		
		// The client is set before the first loadUrl so that the starting page also passes through
		// these hooks and shows the progress dialog.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is only at the very end, so an mp4 address followed by a query string
				// or fragment falls through to the branches below.
				if(url.endsWith(".mp4")){
					Intent im = new Intent(Intent.ACTION_VIEW);
					im.setDataAndType(Uri.parse(url), "video/*");
					// With no player to hand it to, the WebView loads the video itself.
					try {
						startActivity(im);
						return true;
					} catch (ActivityNotFoundException ex) {
						return false;
					}
 				}
				// 카카오 링크  
				else if (url.startsWith("kakaolink://")) {
					// Decoding happens before splitting, so any "&" produced by decoding also
					// starts a new part.
					kakaoParts = URLDecoder.decode(url).split("&");
					// Drops the first 24 characters of the first part and the first 4 of the
					// second. Both offsets assume fixed-length prefixes in the link; a shorter
					// or missing part gives an empty text.
					kakaoUrl = kakaoParts[0].substring(Math.min(24, kakaoParts[0].length()));	//Link URL값 잘라내기
					kakaoMsg = kakaoParts.length > 1 ? kakaoParts[1].substring(Math.min(4, kakaoParts[1].length())) : "";	//MagenText 값 잘라내기
					// Rejoins a message split by an inner "&": for parts "…", "msg=Hi", "there",
					// "appid=z", kakaoMsg becomes "Hi", then "Hi&there".
					if(kakaoParts.length > 3 && kakaoParts[3].startsWith("appid")){
						kakaoMsgRest = kakaoParts[2];
						kakaoMsg =kakaoMsg+"&"+kakaoMsgRest;
					}
					kakao(kakaoUrl,kakaoMsg); //매개변수로 URL값과 MagenText값을 전송
					return true;
				}
				// Web links load in this same WebView, so their history stays here for the back
				// and forward buttons.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
					return true;
				}
				// Any other scheme is handed to whichever app claims it, and the intent carries
				// this app's package as Browser.EXTRA_APPLICATION_ID.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
				try {
					startActivity(intent);
					return true;
				} catch (ActivityNotFoundException ex) {
				}
				// When no app handles the link, returning false leaves the URL to the WebView.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				ConnectivityManager cm =
						(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

				boolean isConnected;

				// A null active network counts as offline; the toast is only a warning, and the
				// load still goes on.
				if(cm.getActiveNetworkInfo() == null){
					isConnected = false;
				}else{
					isConnected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
				}
				if(!isConnected){
					Toast.makeText(getApplicationContext(), "인터넷에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
				}
				if(webDialog != null){
					// Any exception from showing the dialog is printed and ignored, so the page
					// load is not disturbed.
					try{
						webDialog.setMessage("로딩중...");
						webDialog.show();
					}catch (Exception e) {
						e.printStackTrace();

					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// App-only pages are mapped to their shareable counterparts
				if(url.startsWith("http://m.forecast.example/view_app/vod")){
					copyUrl = "http://m.forecast.example/view_vod/vod.php";
				}else if(url.startsWith("http://m.forecast.example/view_app/news")){
					copyUrl = "http://m.forecast.example/view_vod/news.php";
				}else if(url.startsWith("http://m.forecast.example/view_app/tukbo")){
					copyUrl = "http://m.forecast.example/view_weather/tukbo.php";
				}else if(url.startsWith("http://m.forecast.example/view_app/pm10")){
					copyUrl = "http://m.forecast.example/view_weather/pm10.php";
				}else if(url.startsWith("http://m.forecast.example/view_app/typhoon")){
					copyUrl = "http://m.forecast.example/view_weather/typhoon.php";
				}else{
					copyUrl = url;
				}
				// The dialog is dismissed whether the page loaded or failed, because
				// onPageFinished runs in both cases.
				if(webDialog != null){
					webDialog.dismiss();
				}
			}
		});

		webView.loadUrl(url);
		initialBtn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog from outliving the activity when the activity
		// finishes in the middle of a load.
		if(webDialog != null)
			webDialog.dismiss();
	}

	/**
	 * Wires the six toolbar buttons to this activity's onClick, which tells them apart by view id.
	 */
	public void initialBtn(){
		ImageButton cancelBtn = findViewById(R.id.web_cancel_btn);
		cancelBtn.setOnClickListener(this);

		Button backBtn = findViewById(R.id.web_back_btn);
		backBtn.setOnClickListener(this);

		Button nextBtn = findViewById(R.id.web_next_btn);
		nextBtn.setOnClickListener(this);

		Button topBtn = findViewById(R.id.web_top_btn);
		topBtn.setOnClickListener(this);

		Button reloadBtn = findViewById(R.id.web_reload_btn);
		reloadBtn.setOnClickListener(this);

		Button moreBtn = findViewById(R.id.web_more_btn);
		moreBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.web_cancel_btn){
			finish();
		}else if(v.getId() == R.id.web_back_btn){
			// Back and forward are guarded, so a press at either end of the history does nothing.
			if(webView.canGoBack())
				webView.goBack();
		}else if(v.getId() == R.id.web_next_btn){
			if(webView.canGoForward())
				webView.goForward();
		}else if(v.getId() == R.id.web_top_btn){
			webView.scrollTo(0, 0);
		}else if(v.getId() == R.id.web_reload_btn){
			webView.reload();
		}else if(v.getId() == R.id.web_more_btn){
			// The positive, neutral and negative buttons map to basicWeb, clipUrl and shareUrl
			// respectively.
			new AlertDialog.Builder(WebActivity.this)
			.setPositiveButton("기본 브라우저로 열기", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					basicWeb();
				}
			}).setNeutralButton("URL 복사", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clipUrl();
				}
			}).
			setNegativeButton("페이지 공유", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					shareUrl();
				}
			}).show();
		}
	}

	public void basicWeb(){
		// Hands copyUrl to whatever app views that address, normally the default browser.
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(copyUrl));
		startActivity(intent);
	}

	public void clipUrl(){
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
		// Puts copyUrl on the clipboard as plain text, replacing what was there.
		clipboard.setText(copyUrl);
	}

	public void shareUrl(){
		// Lets the user pick any app that accepts plain text, with the page address as the body.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, copyUrl);
		startActivity(intent);
	}

	/**
	 * Sends the link as the subject and the message as the text in a plain-text ACTION_SEND. If
	 * the lookup of the com.kakao.talk package fails, it opens that app's market page instead.
	 */
	public void kakao(String linkUrl,String msg){

		PackageManager packageManager=getPackageManager();
		packageManager.getInstalledApplications(0);
		try {
			// Throws if KakaoTalk is not installed
			packageManager.getApplicationInfo("com.kakao.talk", 0);
			Intent kakao = new Intent(Intent.ACTION_SEND);
			kakao.setType("text/plain");
			kakao.putExtra(Intent.EXTRA_SUBJECT,linkUrl);
			kakao.putExtra(Intent.EXTRA_TEXT,msg);

			// Setting the package skips the chooser, so only that app can receive the intent.
			kakao.setPackage("com.kakao.talk");
			
			startActivity(kakao);
		} catch (PackageManager.NameNotFoundException e){
			kakao_LinkMarket();
		}
	}

	public void kakao_LinkMarket(){
		String strAppPackage = "com.kakao.talk";
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		// Opens the app's details page through the market: scheme, which a store app on the device
		// resolves.
		marketLaunch.setData(Uri.parse("market://details?id="+strAppPackage));
		startActivity(marketLaunch);
	}
}
