/*
 * Runs a scripted session and saves a PNG of the screen after the start and after each step. Steps
 * come from the system property steps, separated by whitespace; each is a word with optional
 * colon-separated values, such as tap:240:160 or wait:0.5, and any word not listed is taken as a
 * view id to click. Each file name pairs a two-digit index with its step, and a line on stdout
 * reports the unit shown, any activity started and whether the app is finishing.
 */
package net.galbetro.kaitearu_t;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a player would and plays the steps of -Dsteps (README), writing the screen
 * after each to target/screens/NN-step.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {SurfaceStub.class, VideoStub.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test public void run() throws IOException {
		Player p = new Player();
		File dir = new File("target/screens");
		dir.mkdirs();
		// The screens of an earlier run go first, so the folder holds this run alone.
		for (File old : dir.listFiles()) { old.delete(); }
		// An empty property splits to a single empty string, which the loop skips.
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		show(p, dir, 0, "start");
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].isEmpty()) { continue; }
			String[] a = steps[i].split(":");
			switch (a[0]) {
			// Numeric fields go through Integer.parseInt, so a malformed step ends the run with an
			// exception.
			case "tap": p.tap(n(a[1]), n(a[2])); break;
			case "dtap": p.doubleTap(n(a[1]), n(a[2])); break;
			case "drag": p.drag(n(a[1]), n(a[2]), n(a[3]), n(a[4])); break;
			case "back": p.key(KeyEvent.KEYCODE_BACK); break;
			case "enter": p.key(KeyEvent.KEYCODE_ENTER); break;
			case "pick": p.pick(n(a[1])); break;
			case "yes": p.answer(true); break;
			case "no": p.answer(false); break;
			case "endmovie": p.endMovie(); break;
			case "pause": p.pauseResume(); break;
			case "wait": p.waitSec(Double.parseDouble(a[1])); break;
			default: p.click(a[0]);
			}
			show(p, dir, i + 1, steps[i]);
		}
		p.close();
	}

	private static int n(String s) { return Integer.parseInt(s); }

	private static void show(Player p, File dir, int i, String step) throws IOException {
		// e.g. step tap:240:160 at index 3 is saved as 03-tap_240_160.png.
		File f = new File(dir, String.format("%02d-%s.png", i, step.replace(':', '_')));
		try (FileOutputStream o = new FileOutputStream(f)) { p.screen().compress(Bitmap.CompressFormat.PNG, 100, o); }
		// Robolectric hands out each started intent once, so a line reports only activities
		// started since the last screenshot.
		Intent started = shadowOf(p.app).getNextStartedActivity();
		System.out.println(f.getName() + "  unit: " + (p.app.mUnit == null ? "-" : p.app.mUnit.getClass().getSimpleName())
			+ (started == null ? "" : "  started: " + started.getAction() + " " + started.getData())
			+ (p.app.isFinishing() ? "  (app finished)" : ""));
	}
}
