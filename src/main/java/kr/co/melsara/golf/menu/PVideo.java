/*
 * Plays one fixed remote video as soon as the screen is created: the VideoView gets a
 * MediaController anchored to it for on-screen playback controls, then the parsed address is set
 * and playback starts.
 */
package kr.co.melsara.golf.menu;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import kr.co.melsara.golf.R;

public class PVideo extends Activity{
	private static String MOVIE_URL;
	public void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState); 
		MOVIE_URL = "http://media.example/mov/src/mobile.golf.20110610.17.mp4";

		setContentView(R.layout.view_video); 

		VideoView videoView = findViewById(R.id.videoView); 
		MediaController mc = new MediaController(this); 
		mc.setAnchorView(videoView); 
		Uri video = Uri.parse(MOVIE_URL); 
		videoView.setMediaController(mc); 
		videoView.setVideoURI(video); 
		videoView.requestFocus(); 
		videoView.start(); 
	}
}
