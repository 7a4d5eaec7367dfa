/*
 * Stand-in for the device's display surface, which Robolectric lacks (its holder hands out no
 * canvas and nobody calls surfaceCreated). This holder paints into a Bitmap; start(view) does the
 * device's part of creating the surface once it is laid out, so CView's own render thread runs.
 * screen(activity) gives the picture a player would see: the layout's views over the surface.
 */
package net.galbetro.kaitearu_t;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class SurfaceStub extends ShadowSurfaceView {
	@RealObject SurfaceView mView;
	final Holder mHolder = new Holder();
	boolean mCreated;

	@Override @Implementation
	protected SurfaceHolder getHolder() { return mHolder; }

	/** the device creating the surface of each laid-out SurfaceView under v that has none yet */
	public static void start(View v) {
		if (v instanceof SurfaceView && Shadow.extract(v) instanceof SurfaceStub) {
			SurfaceStub s = Shadow.extract(v);
			if (!s.mCreated && v.getWidth() > 0) {
				s.mCreated = true;
				for (SurfaceHolder.Callback cb : new ArrayList<>(s.mHolder.mCallbacks)) { cb.surfaceCreated(s.mHolder); }
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { start(((ViewGroup) v).getChildAt(i)); }
		}
	}

	/** the screen a player sees: the window's views, each surface showing its last posted frame */
	public static Bitmap screen(Activity a) {
		View decor = a.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		return screen;
	}

	// the device composes the surface where the view stands
	@Implementation protected void draw(Canvas c) { dispatchDraw(c); }
	@Implementation protected void dispatchDraw(Canvas c) {
		Bitmap frame = mHolder.mPosted;
		if (frame != null) { c.drawBitmap(frame, 0, 0, null); }
	}

	class Holder implements SurfaceHolder {
		final List<Callback> mCallbacks = new ArrayList<>();
		Bitmap mBitmap;
		volatile Bitmap mPosted;

		@Override public void addCallback(Callback cb) { mCallbacks.add(cb); }
		@Override public void removeCallback(Callback cb) { mCallbacks.remove(cb); }
		@Override public boolean isCreating() { return false; }
		/**
		 * Type, size, format and keep-screen-on requests are ignored here, unlike a real holder,
		 * where setFixedSize fixes the buffer size.
		 */
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int w, int h) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean on) {}
		@Override public Canvas lockCanvas() { return lockCanvas(null); }
		/**
		 * The dirty rectangle is ignored, and the whole bitmap comes back.
		 */
		@Override public Canvas lockCanvas(Rect dirty) {
			int w = Math.max(1, mView.getWidth()), h = Math.max(1, mView.getHeight());
			if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(mBitmap);
		}
		@Override public void unlockCanvasAndPost(Canvas c) { mPosted = mBitmap.copy(Bitmap.Config.ARGB_8888, false); }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, mView.getWidth(), mView.getHeight()); }
		/**
		 * Returns null, unlike a real holder, which gives its Surface.
		 */
		@Override public Surface getSurface() { return null; }
	}
}
