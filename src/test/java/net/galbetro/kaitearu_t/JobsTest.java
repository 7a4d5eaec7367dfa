package net.galbetro.kaitearu_t;

import static org.junit.Assert.*;

import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One short test a job of the game, through its own classes as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {SurfaceStub.class, VideoStub.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
	Player p;

	@Before public void start() { p = new Player(); }
	@After public void leave() { p.close(); }

	@Test public void title() {
		assertTrue(p.app.mUnit instanceof Title);
		assertTrue(p.view("BtPlay").isEnabled());
		assertFalse(p.view("BtEndings").isEnabled());
		assertTrue(p.view("BtMore") instanceof Button);
		assertEquals("mp30023", p.app.mPlayList.get(0).mFile);
	}

	@Test public void play() {
		p.click("BtPlay");
		assertTrue(p.app.mUnit instanceof Game);
		p.waitSec(2);
		assertTrue(p.shown(), p.shown().startsWith("ある日の午後"));
	}
}
