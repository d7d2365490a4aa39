/*
 * Drives the in-app web viewer and three video screens through Robolectric. webViewer opens the
 * viewer from the main menu. It then feeds page-finished and URL-loading events straight into the
 * view's WebViewClient and checks the intents, clipboard text and WebView calls each button
 * causes. videoPlayers builds each player activity from its intent extra and checks what it hands
 * to the VideoView, the seek steps on media keys and finishing on completion. Every More-menu
 * check goes through the more helper.
 */
package kr.co.melsara.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import kr.co.melsara.golf.menu.PVideo;
import kr.co.melsara.golf.menu.VideoPlayer;
import kr.co.melsara.golf.menu.ViewVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/** The web viewer opened from the menu (navigation, More actions, KakaoTalk links, app-only page URLs) and the video players. */
public class WebAndVideoTest extends AppTest {

	/**
	 * The link carries both a url and a msg parameter. msg keeps its own ampersand, so the
	 * expected message is the text up to the appid parameter, not up to the first ampersand.
	 */
	static final String KAKAO_LINK = "kakaolink://sendurl?url=http://m.forecast.example/view_vod/vod.php&msg=비&바람&appid=kr.co.melsara.golf&appver=2.0.9";

	@Test
	public void webViewer() {
		MainActivity main = startMain();
		idleUntil(() -> !downloading());
		main.findViewById(R.id.main_menu_btn).performClick();
		// Item 5 of the menu dialog is the entry that opens the viewer on the weather video page
		// checked below.
		shadowOf(alert()).clickOnItem(5);
		WebActivity web = follow(main);
		assertEquals("날씨 동영상", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
		WebView view = web.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(view);
		WebViewClient client = page.getWebViewClient();
		assertEquals("http://m.forecast.example/view_app/vod.php", page.getLastLoadedUrl());
		more(web, AlertDialog.BUTTON_POSITIVE);
		// Before any onPageFinished call, the browser action opens the loaded address unchanged.
		assertEquals("http://m.forecast.example/view_app/vod.php", shadowOf(web).getNextStartedActivity().getDataString());
		client.onPageFinished(view, "http://m.forecast.example/view_app/vod.php");

		// Two history entries give the shadow pages to step back and forward between before those
		// buttons are pressed.
		page.pushEntryToHistory("http://m.forecast.example/view_app/vod.php");
		page.pushEntryToHistory("http://m.forecast.example/view_app/news.php");
		web.findViewById(R.id.web_back_btn).performClick();
		assertEquals(1, page.getGoBackInvocations());
		web.findViewById(R.id.web_next_btn).performClick();
		assertEquals(1, page.getGoForwardInvocations());
		view.scrollTo(0, 800);
		web.findViewById(R.id.web_top_btn).performClick();
		assertEquals(0, view.getScrollY());
		web.findViewById(R.id.web_reload_btn).performClick();
		assertEquals(1, page.getReloadInvocations());

		more(web, AlertDialog.BUTTON_NEUTRAL);
		ClipboardManager clipboard = web.getSystemService(ClipboardManager.class);
		// The copied link is not the finished page's address: view_app/vod.php comes back as
		// view_vod/vod.php. Further down, view_app/typhoon.php is shared as
		// view_weather/typhoon.php.
		assertEquals("http://m.forecast.example/view_vod/vod.php", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		client.onPageFinished(view, "http://m.forecast.example/view_app/typhoon.php");
		more(web, AlertDialog.BUTTON_NEGATIVE);
		Intent share = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://m.forecast.example/view_weather/typhoon.php", share.getStringExtra(Intent.EXTRA_TEXT));
		// An address outside the view_app pages is opened in the browser as it stands.
		client.onPageFinished(view, "http://data.golfcast.example/GOLF/ad/rain.html");
		more(web, AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://data.golfcast.example/GOLF/ad/rain.html", browser.getDataString());

		// With no KakaoTalk package installed, the link leads to the market page for that package
		// instead.
		client.shouldOverrideUrlLoading(view, KAKAO_LINK);
		assertEquals("market://details?id=com.kakao.talk", shadowOf(web).getNextStartedActivity().getDataString());
		PackageInfo kakaoTalk = new PackageInfo();
		kakaoTalk.packageName = "com.kakao.talk";
		shadowOf(web.getPackageManager()).installPackage(kakaoTalk);
		client.shouldOverrideUrlLoading(view, KAKAO_LINK);
		Intent kakao = shadowOf(web).getNextStartedActivity();
		assertEquals("com.kakao.talk", kakao.getPackage());
		assertEquals("http://m.forecast.example/view_vod/vod.php", kakao.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("비&바람", kakao.getStringExtra(Intent.EXTRA_TEXT));
		// The client reports the link as handled, and with no msg parameter the subject still
		// carries the url value.
		assertTrue(client.shouldOverrideUrlLoading(view, "kakaolink://sendurl?url=http://m.forecast.example/"));
		assertEquals("http://m.forecast.example/", shadowOf(web).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		web.findViewById(R.id.web_cancel_btn).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void videoPlayers() {
		String url = "http://data.golfcast.example/GOLF/mov/tech1.mp4";
		// ViewVideoActivity takes its address from the VIDEO_URL extra and sets it as a path.
		// VideoPlayer below takes mov_url and sets it as a URI, which is why the two checks read
		// different shadow getters.
		ViewVideoActivity viewer = Robolectric.buildActivity(ViewVideoActivity.class, new Intent().putExtra("VIDEO_URL", url)).setup().get();
		VideoView video = viewer.findViewById(R.id.surface_view);
		ShadowVideoView player = shadowOf(video);
		assertEquals(url, player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Worked steps: from 30 s, media-next moves to 50 s (20 s forward), and media-previous
		// then moves to 40 s (10 s back).
		video.seekTo(30000);
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		assertEquals(50000, video.getCurrentPosition());
		viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
		assertEquals(40000, video.getCurrentPosition());
		player.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(viewer.isFinishing());

		VideoPlayer movie = Robolectric.buildActivity(VideoPlayer.class, new Intent().putExtra("mov_url", url)).setup().get();
		ShadowVideoView moviePlayer = shadowOf((VideoView) movie.findViewById(R.id.surface_view));
		assertEquals(url, moviePlayer.getVideoURIString());
		assertEquals(ShadowVideoView.START, moviePlayer.getCurrentVideoState());
		moviePlayer.getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(movie.isFinishing());

		// PVideo is built with no extras and still plays one fixed address.
		PVideo fixed = Robolectric.buildActivity(PVideo.class).setup().get();
		ShadowVideoView fixedPlayer = shadowOf((VideoView) fixed.findViewById(R.id.videoView));
		assertEquals("http://media.example/mov/src/mobile.golf.20110610.17.mp4", fixedPlayer.getVideoURIString());
		assertEquals(ShadowVideoView.START, fixedPlayer.getCurrentVideoState());
	}

	/**
	 * Opens the More dialog and presses one of its buttons, then idles the main looper before
	 * returning, so callers read the intent or clipboard only after the click's work has had its
	 * turn.
	 */
	static void more(WebActivity web, int button) {
		web.findViewById(R.id.web_more_btn).performClick();
		// alert() is read after the More click, so it is expected to be the dialog that click
		// opened.
		alert().getButton(button).performClick();
		idle(0);
	}
}
