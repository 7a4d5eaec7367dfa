/*
 * Base for rule tests: before each test a Player starts the app, a CView is built on it and a
 * 200x100 image part is added to that view, and the player is closed after each test. With no
 * render thread running, tests call the parts' methods themselves.
 */
package net.galbetro.kaitearu_t;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app started to its title, for rule tests that drive the game's parts by hand (no render thread). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {SurfaceStub.class, VideoStub.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
	Player p;
	CView v;
	CImageVP img;

	@Before public void startApp() {
		p = new Player();
		v = new CView(20, p.app);
		img = new CImageVP(v, 0, 0, 200, 100);
		v.addParts(img, 100);
	}

	@After public void leave() { p.close(); }

	static String shown(CTextVP t) { return Player.shown(t); }

	/** the image part's frames until its wipe is done, 255 at most (a step of at least 1 alpha a frame) */
	void wipe() {
		// Gives the image part a bitmap canvas of its own size so draw() can run off the render
		// thread.
		img.cv = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888));
		// Stops as soon as done() holds; the 255 cap ends the loop even if the wipe never
		// finishes.
		for (int i = 0; i < 255 && !img.done(); i++) { img.draw(); }
	}
}
