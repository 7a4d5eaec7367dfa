/*
 * Stand-in for the device's video player behind VideoView, which Robolectric lacks (and whose own
 * stand-in cannot sit on SurfaceStub's surface): it keeps the video path and the completion
 * listener, plays once started, and end(view) is the video reaching its end.
 */
package net.galbetro.kaitearu_t;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(VideoView.class)
public class VideoStub extends SurfaceStub {
	String mPath;
	boolean mPlaying;
	MediaPlayer.OnCompletionListener mDone;

	/**
	 * Stores only the path, unlike VideoView, which opens the video; playback ends only through
	 * end(view).
	 */
	@Implementation protected void setVideoPath(String path) { mPath = path; }
	@Implementation protected void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { mDone = l; }
	@Implementation protected void start() { mPlaying = true; }
	@Implementation protected boolean isPlaying() { return mPlaying; }

	public static void end(VideoView v) {
		VideoStub s = Shadow.extract(v);
		s.mPlaying = false;
		if (s.mDone != null) { s.mDone.onCompletion(null); }
	}
}
