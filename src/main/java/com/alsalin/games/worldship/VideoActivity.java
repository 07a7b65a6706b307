/*
 * Plays a full-screen video from the "url" intent extra, with a skip button at the top right. It
 * closes when the video ends or the button is tapped. The static instance, set in onCreate and
 * cleared in onDestroy, lets BaiduHelper close a playing video before returning Lua to login.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.alsalin.games.worldship.DKbaidu.R;

public class VideoActivity extends Activity implements OnCompletionListener {
	public static VideoActivity instance = null;
	private VideoView view = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		view = new VideoView(this);
		view.setOnCompletionListener(this);
		// An intent without extras throws NullPointerException here.
		String url = getIntent().getExtras().getString("url");
		view.setVideoURI(Uri.parse(url));
		getIntent().getExtras().getString("skip");
		view.start();
		RelativeLayout layout = new RelativeLayout(getBaseContext());
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_RIGHT, together with the -10 offsets and the 0.6 scale, places a shrunken
		// button in the top-right corner.
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView iv = new ImageView(getBaseContext());
		iv.setImageDrawable(getResources().getDrawable(R.raw.skip_btn));
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				instance.finish();
			}			
		});
		iv.setScaleX(0.6f);
		iv.setScaleY(0.6f);
		iv.setX(-10);
		iv.setY(-10);
		layout.addView(view);
		layout.addView(iv,param);
		setContentView(layout);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();	
	}
	
	@Override
	public void finish() {
		super.finish();	
	}
	
	@Override
	public void onDestroy() {
		// instance is cleared first so BaiduHelper does not finish an already destroyed activity;
		// stopPlayback then releases the player.
		instance = null;
		view.stopPlayback();
		view.clearFocus();
		view = null;
		super.onDestroy();
	}
}
