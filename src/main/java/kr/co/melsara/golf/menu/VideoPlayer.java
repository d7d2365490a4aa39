/*
 * Plays the video whose address comes in the "mov_url" intent extra, full screen with no title
 * bar, and closes the screen when playback ends. A centered progress bar covers the layout until
 * the player reports it is prepared. onPrepared then removes the bar and registers this activity
 * on the view's surface holder, so surfaceDestroyed can finish the screen. Pause, stop and destroy
 * each pause the view and clear videorun. Both flags start true, so the start call in onCreate
 * runs on every creation.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import kr.co.melsara.golf.R;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	MediaController media;
	ProgressBar pb;
	FrameLayout FrameLayoutMain;
	private VideoView mVideoView;
	boolean videorun = true;
	boolean holder_check = true;
	private SurfaceHolder mHolder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_video);
		FrameLayoutMain = findViewById(R.id.FrameLayoutMain);
		FrameLayout.LayoutParams fl_pr = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		pb = new ProgressBar(this);

		// Center gravity places the spinner in the middle of the frame while it wraps its own
		// size.
		fl_pr.gravity = Gravity.CENTER;
		pb.setLayoutParams(fl_pr);
		FrameLayoutMain.addView(pb);
		mVideoView = findViewById(R.id.surface_view);
		String mov_url = getIntent().getStringExtra("mov_url");
		mVideoView.setVideoURI(Uri.parse(mov_url));
		media = new MediaController(this);
		media.setAnchorView(mVideoView);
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
		if(videorun){
		 		System.out.println("onResume-----------------------------------"+videorun);
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		mVideoView.pause();
		videorun = false;
		System.out.println("onPause-----------------------------------"+videorun);
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		mVideoView.pause();
		videorun = false;
		System.out.println("onStop-----------------------------------"+videorun);
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mVideoView.pause();
		videorun = false;
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}	

	public void onPrepared(MediaPlayer arg0) {		
		// Preparation means the media can be played, so the loading spinner is taken off the
		// frame.
		FrameLayoutMain.removeView(pb);
		videorun = true;
		mHolder = mVideoView.getHolder();
		// The surface callback is only registered here, so surface events from before preparation
		// do not reach this activity.
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		System.out.println("=============================" + holder_check + "==================================    video    surfaceCreated"+videorun);		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Losing the surface, for example when the screen is left, ends the activity instead of
		// waiting for a new surface. holder_check is set afterwards and is only used in the log
		// line.
		finish();
		holder_check = false;
		System.out.println("=============================" + holder_check + "==================================   video     surfaceDestroyed"+videorun);		
	}	
}
