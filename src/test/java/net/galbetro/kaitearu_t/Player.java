/*
 * Drives the app under Robolectric from outside: the constructor installs the media stub, builds
 * and resumes the activity and idles once. Every input method sends its event and then idles,
 * which runs main-looper work and lets SurfaceStub give a laid-out game view its surface;
 * waitSec() and until() let real time pass for the render thread. text(), page() and shown() read
 * the game's text part and hold only while the current unit is a Game.
 */
package net.galbetro.kaitearu_t;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The device's and the player's part around the app in Robolectric: start it, touch, press, let time pass. */
final class Player {
	final ActivityController<Kaitearu_t> ctl;
	final Kaitearu_t app;

	Player() {
		MediaStub.install();
		ctl = Robolectric.buildActivity(Kaitearu_t.class).setup();
		app = ctl.get();
		idle();
	}

	/** runs what the app posted and lays it out; a laid-out game view gets its surface */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		SurfaceStub.start(app.getWindow().getDecorView());
	}

	/** lets sec seconds pass: the render thread runs its frames meanwhile */
	void waitSec(double sec) {
		// The render thread runs on real time, so this sleeps in 20 ms steps and idles after each;
		// it always runs at least one step.
		long end = System.currentTimeMillis() + (long) (sec * 1000);
		do {
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
			idle();
		} while (System.currentTimeMillis() < end);
	}

	/** lets frames run until cond holds; fails after 20 s */
	void until(BooleanSupplier cond) {
		// cond is checked before each step, so one already true returns without waiting.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) { throw new AssertionError("timed out"); }
			waitSec(0.02);
		}
	}

	/** reads on as a player does, pressing Enter at each click wait, until cond holds */
	void readUntil(BooleanSupplier cond) {
		until(() -> {
			if (cond.getAsBoolean()) { return true; }
			// Enter is pressed only at a click wait in a Game unit; other waits are left to run
			// out.
			if (app.mUnit instanceof Game && (text().mState.waitState & 0x01) != 0) { key(KeyEvent.KEYCODE_ENTER); }
			return false;
		});
	}

	/** the page the story is on, or "" between pages */
	String page() { return text().mPage == null ? "" : text().mPage.name(); }

	View view(String idName) {
		try {
			// Looks the id up by name in R.id through reflection; an unknown name throws
			// IllegalArgumentException.
			return app.findViewById(R.id.class.getDeclaredField(idName).getInt(null));
		} catch (ReflectiveOperationException e) { throw new IllegalArgumentException("no R.id." + idName); }
	}

	/** a view that a player cannot press (disabled, or not shown) takes no click */
	void click(String idName) {
		View v = view(idName);
		// The looper still idles when the click is ignored.
		if (v != null && v.isShown() && v.isEnabled()) { v.performClick(); }
		idle();
	}

	void tap(int x, int y) { touch(MotionEvent.ACTION_DOWN, x, y); touch(MotionEvent.ACTION_UP, x, y); }

	void doubleTap(int x, int y) { tap(x, y); tap(x, y); }

	void drag(int x, int y, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Five evenly spaced moves: y 100 to 250 sends 130, 160, 190, 220 and 250, well past the
		// 10 px that makes a backlog drag.
		for (int i = 1; i <= 5; i++) { touch(MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 5, y + (y2 - y) * i / 5); }
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** touches the game view; a screen without one takes no touch */
	private void touch(int action, int x, int y) {
		View g = view("GameV");
		if (g == null) { idle(); return; }
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		g.dispatchTouchEvent(ev);
		ev.recycle();
		idle();
	}

	void key(int code) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	void pick(int n) { ((Gallery) view("Gallery01")).performItemClick(null, n, n); idle(); }

	void answer(boolean yes) {
		// Answers only the latest alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	void endMovie() { VideoStub.end(((PlayMovie) app.mUnit).mVV); idle(); }

	void pauseResume() { ctl.pause(); idle(); ctl.resume(); idle(); }

	/** the screen, with an open dialog's window over it */
	Bitmap screen() {
		Bitmap b = SurfaceStub.screen(app);
		Dialog d = ShadowDialog.getLatestDialog();
		// An open dialog is drawn centred on a half-dark layer over the screen bitmap.
		if (d != null && d.isShowing()) {
			View v = d.getWindow().getDecorView();
			Canvas c = new Canvas(b);
			c.drawColor(0x80000000);
			c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
		}
		return b;
	}

	/** the player leaves: the app is paused, stopped and destroyed, which ends its render threads */
	void close() { ctl.pause().stop().destroy(); }

	CTextAdVP text() { return (CTextAdVP) ((Game) app.mUnit).mGameV.findParts("AdVP"); }

	/** the characters the text part shows now */
	String shown() { return shown(text()); }

	static String shown(CTextVP t) {
		StringBuilder sb = new StringBuilder();
		// Copies mChars first, since the render thread may change it while it is read.
		for (CTextVP.TChar c : new java.util.ArrayList<>(t.mChars)) { sb.append(c.c); }
		return sb.toString();
	}
}
