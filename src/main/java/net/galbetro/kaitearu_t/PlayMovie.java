/*
 * Plays a raw-resource video that fills a relative layout. When the video ends, or when Back is
 * pressed, it moves to Game at milestone 0. The constructor attaches the VideoView, and init gives
 * it the resource path and starts playback.
 */
package net.galbetro.kaitearu_t;

import android.media.MediaPlayer;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class PlayMovie extends CUnit {

	VideoView mVV;
	String mFile;
	
	public PlayMovie(String file) {
		mFile = file;

		app.setContentView(R.layout.relative);

		mVV = new VideoView(app);

		mVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				RelativeLayout layout = (RelativeLayout)app.findViewById(R.id.RelativeLayout01);
				layout.removeView(mVV);
				// The view is removed from the layout before the unit changes.
				mVV = null;
				app.changeUnit(Game.class, 0);
			}
		});

		RelativeLayout layout = (RelativeLayout)app.findViewById(R.id.RelativeLayout01);
		RelativeLayout.LayoutParams params = 
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(mVV, params);
	}

	public void init() {
		mVV.setVideoPath("android.resource://" + app.getPackageName() + "/" + U.id(mFile, "raw"));
		mVV.start();
	}

	public void dealloc() {
		super.dealloc();
	}
	
	public boolean eventBack() {
    	app.changeUnit( Game.class, 0 );
		return true;
	}

} /* PlayMovie.java */
