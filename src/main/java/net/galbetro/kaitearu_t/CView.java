/*
 * Runs a SurfaceView whose own thread draws an ordered list of CViewParts at a fixed frame rate
 * and routes touches to them. Constructing it registers it with the current unit in app.mUnit, and
 * dealloc() stops the thread, disposes of its parts and unregisters it. surfaceCreated draws once
 * and starts the loop, and surfaceDestroyed sets mLoop false and joins the thread. Each pass of
 * run() calls drawContent(), which locks the canvas, runs each part's main() and draw() in list
 * order and posts the frame. A touch goes to the frontmost accepting part under the finger, which
 * keeps the gesture until release.
 */
package net.galbetro.kaitearu_t;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/*
parts
Add CViewParts with addParts().
Each frame, every part's main() is called before it is drawn.
Each part is drawn on a canvas clipped to its mClipRect and translated to its position.
 */

public class CView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	static final int DEBUG = 0;				//1:debug

	/**
	 * Opaque black (alpha ff), painted over the whole canvas at the start of every frame through
	 * mBackColor.
	 */
	static final int DFLT_BACKCOLOR = 0xff000000;

	CApp app;

	/**
	 * Milliseconds the last loop pass spent; run() sleeps for the rest of INTERVAL.
	 */
	long mFrameTime;
	int FPS = 20;
	/**
	 * Frame period in milliseconds: FPS 20 gives 50. initCView recomputes it from the
	 * constructor's fps.
	 */
	int INTERVAL = 1000 / FPS;
	/**
	 * Counts only frames actually posted; a pass that could not lock a canvas does not count.
	 */
	int counter;

	int mBackColor = DFLT_BACKCOLOR;

	/**
	 * Kept sorted by mLevel through addParts; index order is draw order, so later parts draw on
	 * top, and touch dispatch walks it from the end.
	 */
	UArrayList<CViewParts> mArryParts = new UArrayList<CViewParts>();
	
	Thread mThread;
	/**
	 * Volatile so the drawing thread sees the false written by endThread() and leaves its loop.
	 */
	volatile boolean mLoop;
	
	/**
	 * Canvas locked for the current frame; it is non-null only inside drawContent, which is the
	 * only time clr() can draw.
	 */
	Canvas cv;
	
	int mTouchDownX;
	int mTouchDownY;
	/**
	 * Part that accepted ACTION_DOWN; move and up events go to it until release, even outside its
	 * rectangle.
	 */
	CViewParts mTouchDownParts;
	
	/**
	 * Times of the latest and the previous ACTION_UP, compared to detect a double tap.
	 */
	long mTouchUpNow;
	long mTouchUpLast;
	
	/**
	 * Cursor state shared by findPartsStart and nextParts.
	 */
	int mFindPartsIdx;
	String mFindPartsName;
	
	//------------------------------------
	
	//static function
	static void dp(String text) { CApp.dp(text); }
	static void dp(String fmt, String[] args) { CApp.dp(fmt, args); }
	static void ev(String text) { CApp.ev(text); }
	static void info(String text) { CApp.info(text); }
	static void err(String text) { CApp.err(text); }
	static void warn(String text) { CApp.warn(text); }
	static void log(String text) { CApp.log(text); }
	static void dpool(String msg) { CApp.dpool(msg); }
	
	//------------------------------------
	//constructor
	public CView(int fps, Context context) {
		super(context);
		initCView(fps);
	}
	public CView(int fps, Context context, AttributeSet attrs) {
		super(context, attrs);
		initCView(fps);
	}

	//thread starts
	void startThread(){
		// mLoop is set even when a thread already exists, so a second call starts no second
		// thread.
		mLoop = true;
		if (mThread==null) {
			mThread = new Thread(this);
			if (mThread!=null) {
				mThread.start();
			} else { CApp.err("new Thread failed!"); }
		}
	}
	
	//thread ends
	void endThread(){
		mLoop = false;
		if(mThread!=null){
			try {
				// Blocks the caller, the UI thread when called from surfaceDestroyed, until run()
				// finishes its current frame and sleep, so nothing draws on a destroyed surface.
				mThread.join();			//wait end
			} catch (InterruptedException e) {}
			// Cleared so a later startThread creates a fresh Thread, since a Thread cannot be
			// started twice.
			mThread = null;
		}
	}
	
	//------------------------------------
	private void initCView(int fps) {
		// app.mUnit must already hold the current unit, which CUnit's constructor sets, because
		// the view registers itself there below.
		app = CApp.sApp;

		//fps setting
		FPS = fps;
		// An fps above 1000 makes INTERVAL 0, so the loop never sleeps.
		INTERVAL = 1000 / FPS;

		//
		getHolder().addCallback(this);
		// Focus lets onKeyDown receive key events.
		setFocusable(true);
		requestFocus();

		//
		app.mUnit.addCViewList(this);
	}
	
	//
	public void dealloc() {
		// The thread is stopped first so no frame runs while parts are torn down. Parts are walked
		// from the end because a part's dealloc() takes it out of this list, which would shift
		// later indices in a forward loop. The part held in CApp.sDbgVP is only detached, not
		// deallocated.
		int i;

		//
		endThread();

		//
		for (i=mArryParts.size()-1; i>=0; i--) {
			CViewParts cvp = mArryParts.get(i);
			if (CApp.sDbgVP==cvp) { listOutParts(cvp); }
			else { cvp.dealloc(); }
		}

		//
		app.mUnit.removeCViewList(this);
	}
	
	//------------------------------------
	
	//ee::Runnable
	@Override
	public void run() {
		// Each pass times the frame and sleeps for the rest of INTERVAL: at 20 fps a 30 ms frame
		// sleeps 20 ms, and a frame of 50 ms or more does not sleep. While app.mSuspendFlg is set,
		// the loop keeps ticking without drawing.
		while (mLoop) {
			long st = System.currentTimeMillis();

			//main loop except suspend
			if (!app.mSuspendFlg) {
				drawContent();
			}

			//sleep
			mFrameTime = System.currentTimeMillis() - st;
			long wait = INTERVAL - mFrameTime;
			if (wait > 0){
				try {
					Thread.sleep(wait); 
				} catch (InterruptedException e) {}
			}
		}
	}
	
	//
	private void drawContent() {
		// lockCanvas returns null when the surface is not available; then the whole frame is
		// skipped, including every part's main().
		cv = getHolder().lockCanvas();
		if (cv != null) {
			cv.drawColor(mBackColor);
			//
			int i;
			for (i=0; i<mArryParts.size(); i++) {
				CViewParts cp = mArryParts.get(i);
				// main() runs before the visibility check, so hidden parts keep updating their
				// state.
				cp.main();
				//
				cv.save();
				// mClipRect's right and bottom are inclusive; the canvas takes them as exclusive.
				cv.clipRect(cp.mClipRect.left, cp.mClipRect.top, cp.mClipRect.right + 1, cp.mClipRect.bottom + 1);
				// The part then draws from its own 0,0; after setSize this origin equals the clip
				// rectangle's top-left corner.
				cv.translate(cp.mX, cp.mY);
				//
				cp.cv = cv;
				// The part holds the canvas only around this call; cp.cv is cleared afterwards, so
				// its helpers have no canvas outside drawing.
				if (cp.mVisible) { cp.draw(); }
				//
				cv.restore();
				cp.cv = null;
			}		
			//
			getHolder().unlockCanvasAndPost(cv);
			cv = null;
			counter++;
		}
	}
	
	/**
	 * For parts built with CViewParts(CView), adds the view's measured size to their width and
	 * height once, then clears the flag on every part. A part made while the view measured 0 by 0
	 * has mW=mH=0 and becomes 720 by 1280 once the view is 720 by 1280.
	 */
	public void eventSizeFixed() {
		CApp.ev(getClass().getSimpleName()+"#eventSizeFixed");
		
		int num = mArryParts.size();
		for (int i=0; i<num; i++) {
			CViewParts vp = mArryParts.get(i);
			if (vp.doSizeDecision) {
				vp.setSize(vp.mX, vp.mY, vp.mW+width(), vp.mH+height());
			}
			vp.doSizeDecision = false;
		}	
	}
	
	////////////////////////////////////////////////////////////
	// ee::SurfaceView
	////////////////////////////////////////////////////////////
	//start
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CApp.ev(getClass().getSimpleName()+"#surfaceCreated");

		// Draws one frame at once on the UI thread so the surface is not blank before the loop's
		// first pass.
		drawContent();
		startThread();
	}
	
	//end
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CApp.ev(getClass().getSimpleName()+"#surfaceDestroyed");

		endThread();
	}
	
	//size change
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		CApp.ev(getClass().getSimpleName()+"#surfaceChanged");
	}

	//call when canvas drawn
	@Override
	protected void onDraw(Canvas canvas) {}

	//// Callback events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		// eventKey is the subclass hook; returning true consumes the key, otherwise normal View
		// handling runs.
		return eventKey(keyCode, msg) || super.onKeyDown(keyCode, msg);
	}

	//
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();

		// Parts are hit-tested from the end of the list, so the frontmost one under the finger is
		// offered the press first, with coordinates relative to its clip rectangle's top-left. The
		// first part returning true captures the gesture; a press no part accepts is still
		// consumed.
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchDownX = x;
			mTouchDownY = y;
			int i;
			for (i=mArryParts.size()-1; i>=0; i--) {
				CViewParts cp = mArryParts.get(i);
				if (U.inRect(x, y, cp.mClipRect)) {
					if (cp.eventTouchDown(x-cp.mClipRect.left, y-cp.mClipRect.top)) {
						mTouchDownParts = cp;
						return true;
					}
				}
			}
			mTouchDownParts = null;		//null when you click outside parts
			return true;
		}

		if (action == MotionEvent.ACTION_UP) {
			mTouchUpLast = mTouchUpNow;
			mTouchUpNow = System.currentTimeMillis();

			//double tap: second release within 600ms and 10px of the press
			boolean dt = false;
			// mTouchUpNow is reset to 0 after any release within 600 ms, so a third quick tap is
			// measured from time 0 and is not reported as another double tap. The distance
			// compares this release with the latest press.
			if (mTouchUpNow - mTouchUpLast <= 600L) {
				if (Math.abs(y-mTouchDownY) <= 10) {
					if (Math.abs(x-mTouchDownX) <= 10) {
						dt = true;
					}
				}
				mTouchUpNow = 0;
			}

			//
			if (mTouchDownParts != null) {
				// Same origin as the one used on press, the capturing part's clip rectangle.
				x = x - mTouchDownParts.mClipRect.left;
				y = y - mTouchDownParts.mClipRect.top;
				mTouchDownParts.eventTouchUp(x, y, dt);
				mTouchDownParts = null;
			}
			return true;
		}

		if (action == MotionEvent.ACTION_MOVE) {
			if (mTouchDownParts != null) {
				mTouchDownParts.eventTouchMove(x-mTouchDownParts.mClipRect.left, y-mTouchDownParts.mClipRect.top);
			}
			return true;
		}

		// Any other action, such as a cancel or a second pointer, is consumed without handling.
		return true;
	}

	//override
	public boolean eventKey(int code, KeyEvent msg) {
		return false;
	}
	
	////////////////////////////////////////////////////////////
	// original function
	////////////////////////////////////////////////////////////
	public int width(){ return getMeasuredWidth(); }
	/**
	 * Measured size, which is 0 before the first measure pass.
	 */
	public int height(){ return getMeasuredHeight(); }
	
	////////////////////////////////////////
	//fill the whole canvas while drawing
	public void clr(int argb) {
		cv.drawColor(argb);
	}

	////////////////////////////////////////
	//parts
	void addParts(CViewParts cp) { addParts(cp, CViewParts.LV_NORMAL); }

	//Add parts
	//Rank order is maintained
	void addParts(CViewParts cp, int lv) {
		// lv is raised by one so the part goes before the first part of a strictly higher level,
		// after every part of its own level. With levels [100,200,200,300], adding at 200 tests
		// for >=201, stops at index 3 and lands after both 200s. A later part of a level therefore
		// draws above earlier ones and gets touches first.
		cp.mLevel = lv;
		//
		lv++;
		int i;
		for (i=0; i<mArryParts.size(); i++) {
			CViewParts p = mArryParts.get(i);
			if (p.mLevel>=lv) {										//added after the last part of the same level
				mArryParts.add(i, cp);
				return;
			}
		}
		mArryParts.add(cp);
	}

	/**
	 * Detaches without deallocating; with mV null, the part's own dealloc() then does nothing.
	 */
	void listOutParts(CViewParts cp) {
		mArryParts.remove(cp);
		cp.mV = null;									//del the parent
	}
	
	//
	void delParts(CViewParts cp) {
		// The part's dealloc() does the removal through listOutParts.
		cp.dealloc();
	}
	
	/**
	 * Removes every part with this name: each dealloc() takes the match out of the list, so
	 * findParts reaches the next match until none is left.
	 */
	void delParts(String name) {
		CViewParts cp;
		while ((cp=findParts(name))!=null) {
			cp.dealloc();
		}
	}
	
	/**
	 * Returns the first match in draw order; parts with a null name are skipped.
	 */
	CViewParts findParts(String name) {
		CViewParts cp;
		int i;
		int num = mArryParts.size();
		for (i=0; i<num; i++) {
			cp = mArryParts.get(i);
			if ((cp.mName!=null) && cp.mName.equals(name)) {
				return cp;
			}
		}
		return null;
	}
	
	/**
	 * Compares by identity and returns -1 when the part is absent.
	 */
	int findParts(CViewParts cp) {
		int i;
		int num = mArryParts.size();
		for (i=0; i<num; i++) {
			if (mArryParts.get(i) == cp) { return i; }
		}
		return -1;
	}
	
	/**
	 * Starts a search that nextParts() continues; the cursor is a plain index, so adding or
	 * removing parts between calls shifts which part comes next.
	 */
	void findPartsStart(String name) {
		mFindPartsIdx = 0;
		mFindPartsName = name;
	}
	/**
	 * Returns the next match at or after the cursor and moves past it, or null at the end of the
	 * list; findPartsStart must run first.
	 */
	CViewParts nextParts() {
		CViewParts cp;
		while (mFindPartsIdx < mArryParts.size()) {
			cp = mArryParts.get(mFindPartsIdx);
			if ((cp.mName!=null) && cp.mName.equals(mFindPartsName)) {
				mFindPartsIdx++;
				return cp;
			}
			mFindPartsIdx++;
		}
		return null;
	}
	
}		//end of class
