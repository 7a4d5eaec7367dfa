/*
 * Tests run CSoundBGM through play, stop, suspend, resume and the default volume. They check the
 * Play entries held in mPlayList, mStopList and mSuspendList, and the shadowed MediaPlayer of each
 * entry. A fade is stepped by calling TaskVolumeControlBGM.run by hand after
 * volumeControlBGMTaskStop, one step per call.
 */
package net.galbetro.kaitearu_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** CSoundBGM: play, the same loop kept, stop with a fade, suspend and resume, the default volume. */
public class SoundTest extends AppCase {

	/**
	 * Maps each Play to its file name in list order, so order is compared as plain strings.
	 */
	List<String> files(UArrayList<CSoundBGM.Play> l) {
		List<String> f = new ArrayList<>();
		for (CSoundBGM.Play pl : l) { f.add(pl.mFile); }
		return f;
	}

	@Test public void playKeepsTheSameLoopAndStopsAnother() {
		CSoundBGM s = new CSoundBGM();
		s.play("mp30001");
		CSoundBGM.Play first = s.findPlay(s.mSerialRef);
		assertTrue(first.mPlayer.isLooping() && first.mPlayer.isPlaying());
		// Playing the file that already loops keeps the same Play entry instead of making a new
		// one.
		s.play("mp30001");
		assertSame(first, s.findPlay(s.mSerialRef));
		s.play("mp30002");
		// A new file moves the old entry to mStopList, which removes it from the play list.
		assertTrue(p.app.mStopList.contains(first));
		assertEquals(List.of("mp30023", "mp30002"), files(p.app.mPlayList));
		// A track played with 2 is not reported as looping, and a later play with 0 leaves it as
		// the current entry.
		s.play("mp30003", 2);
		assertNull(s.playingLoopedFile());
		s.play("mp30004", 0);
		assertEquals("mp30003", s.findPlay(s.mSerialRef).mFile);
	}

	@Test public void stopFadesOutThenReleases() {
		CSoundBGM s = new CSoundBGM();
		s.play("mp30001");
		CSoundBGM.Play pl = s.findPlay(s.mSerialRef);
		s.stop(300);
		CSoundBGM.volumeControlBGMTaskStop(p.app);
		assertNull(s.findPlay(s.mSerialRef));
		TaskVolumeControlBGM task = new TaskVolumeControlBGM();
		task.run();
		// The first step leaves 2/3 of full volume and the third releases the player and empties
		// mStopList, so this fade runs in three equal steps.
		assertEquals(2f / 3, shadowOf(pl.mPlayer).getLeftVolume(), 0.001);
		task.run();
		task.run();
		assertNull(pl.mPlayer);
		assertTrue(p.app.mStopList.isEmpty());
		s.play("mp30002");
		pl = s.findPlay(s.mSerialRef);
		s.stop(0);
		assertNull(pl.mPlayer);
	}

	@Test public void suspendKeepsLoopsForResume() {
		CSoundBGM s = new CSoundBGM();
		s.play("mp30001");
		new CSoundBGM().play("mp30002", 1);
		CSoundBGM.suspend(p.app);
		assertTrue(p.app.mPlayList.isEmpty());
		// Only mp30001 and mp30023 are kept, so the track played with 1 is not resumed.
		assertEquals(List.of("mp30001", "mp30023"), files(p.app.mSuspendList));
		CSoundBGM.resume(p.app);
		assertNull(p.app.mSuspendList);
		// resume() sets mSuspendList to null and restarts the tracks in the reverse of their
		// suspend order, with looping kept.
		assertEquals(List.of("mp30023", "mp30001"), files(p.app.mPlayList));
		assertEquals("mp30001", s.playingLoopedFile());
	}

	@Test public void defaultVolumeReachesEveryTrack() {
		CSoundBGM.setDefaultVolume(p.app, 0f);
		CSoundBGM s = new CSoundBGM();
		s.play("mp30001");
		for (CSoundBGM.Play pl : p.app.mPlayList) { assertEquals(0f, shadowOf(pl.mPlayer).getLeftVolume(), 0); }
		// A default set before play reaches new players, and set again afterwards it also changes
		// a running player.
		CSoundBGM.setDefaultVolume(p.app, 1f);
		assertEquals(1f, shadowOf(p.app.mPlayList.get(0).mPlayer).getLeftVolume(), 0);
	}
}
