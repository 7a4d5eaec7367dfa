/*
 * Stand-in for the device's media decoder, which Robolectric lacks (MediaPlayer.create returns
 * null): every raw resource is taken as a playable track of a few seconds, so CSoundBGM plays.
 */
package net.galbetro.kaitearu_t;

import org.robolectric.shadows.ShadowMediaPlayer;

public final class MediaStub {
	static final int TRACK_MS = 3000;

	public static void install() {
		// Every source lasts 3000 ms, not its real length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
	}
}
