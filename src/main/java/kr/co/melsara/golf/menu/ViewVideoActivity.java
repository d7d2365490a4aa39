/*
 * Plays a full-screen video from the "VIDEO_URL" intent extra and holds music-stream audio focus
 * from onCreate until onDestroy. A centered progress bar covers the view until onPrepared removes
 * it and hooks the surface holder, and reaching the end of playback closes the screen. Pause and
 * stop clear videorun so that onResume restarts playback, and onPrepared sets it back to true. The
 * playback position survives recreation of the activity through the "pos" key in the instance
 * state.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import kr.co.melsara.golf.R;

public class ViewVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	MediaController media;
	ProgressBar pb;
	FrameLayout FrameLayoutMain;
	private VideoView mVideoView;
	boolean videorun = true;
	boolean holder_check = true;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// AUDIOFOCUS_GAIN asks for lasting focus on the music stream. onDestroy gives it back
		// using the same listener reference.
		audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// The force-not-fullscreen flag is cleared first so that the FULLSCREEN flag set next
		// takes effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.view_video);
		

		FrameLayoutMain = findViewById(R.id.FrameLayoutMain);
		FrameLayout.LayoutParams fl_pr = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		pb = new ProgressBar(this);

		fl_pr.gravity = Gravity.CENTER;
		pb.setLayoutParams(fl_pr);
		FrameLayoutMain.addView(pb);
		
		mVideoView = findViewById(R.id.surface_view);

		String VideoUrl = getIntent().getStringExtra("VIDEO_URL");
    	 	 
		mVideoView.setVideoPath(VideoUrl);

		media = new MediaController(this);
		mVideoView.setMediaController(media);
		mVideoView.requestFocus();
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		if (videorun && holder_check){
			mVideoView.start();
		}
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.setScreenOnWhilePlaying(true);
		finish();			
	}	
	@Override	
	public void onResume(){
		super.onResume();
		// videorun is false only after a pause or stop since the last preparation, so coming back
		// resumes playback. On the first resume it is still true, and the start call in onCreate
		// has already covered it.
		if(!videorun){
			mVideoView.start();
			System.out.println("onResume-----------------------------------"+videorun);
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		mVideoView.pause();
		videorun = false;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		mVideoView.pause();
		videorun = false;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}	
	@Override
	public void onDestroy(){
		System.out.println("onDestroy");
		super.onDestroy();
		// Audio focus is released here so that other audio can take the stream after the player
		// closes.
		audioManager.abandonAudioFocus(mAudioFocusListener);
		mVideoView.pause();
		videorun = false;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}	

	private SurfaceHolder mHolder;
	public void onPrepared(MediaPlayer arg0) {		
		FrameLayoutMain.removeView(pb);
		videorun = true;
		mHolder = mVideoView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		holder_check = false;
	}	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// media next skips forward 20s, media previous skips back 10s
			if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
				// A position of 95000 ms seeks to 115000. Any exception from the seek is
				// swallowed, and the key still goes to the default handling below.
				mVideoView.seekTo(mVideoView.getCurrentPosition() + 20000);
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				// A position of 4000 ms requests -6000, and the value is passed to seekTo
				// unchanged.
				mVideoView.seekTo(mVideoView.getCurrentPosition() - 10000);
			}
		} catch (Exception e) {
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The position is stored in milliseconds so that a recreated activity, for example after
		// rotation, can seek back to it.
		outState.putInt("pos", mVideoView.getCurrentPosition());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		int pos = 0;
		// With no bundle, pos stays 0 and the video is sought to its start.
		if (savedInstanceState != null)
			pos = savedInstanceState.getInt("pos");

		mVideoView.seekTo(pos);
	}
	
}
