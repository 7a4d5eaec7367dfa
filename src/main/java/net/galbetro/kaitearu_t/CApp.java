/*
 * Base activity that hosts one screen unit at a time and forwards lifecycle, key and sound events
 * to it. changeUnit records the next unit class and constructor arguments, then posts a runnable
 * that deallocates the old unit, builds the new one by reflection and inserts a fresh
 * SizeFixedView. Keys are only passed on once mSizeFixedViewOnLayout is true. onCreate measures
 * the screen and derives DRAWAREA from the fixed 480x320 design size before calling the subclass
 * hook init. The static sApp lets other classes reach the running activity.
 */
package net.galbetro.kaitearu_t;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.util.Timer;

public class CApp extends Activity {
	final static boolean CAN_ORIENTATION = false;
	final static boolean MODE_FULLSCREEN = true;

	final static int PRE_SCRNW = 480;
	final static int PRE_SCRNH = 320;
	final static int PRE_ORIENTATION = 2;

	 static int SCRNW;
	 static int SCRNH;
	 /**
	  * Area and magnification for drawing the 480x320 design on the real screen, computed once in
	  * onCreate by U.crop.
	  */
	 static U.ResultCrop DRAWAREA;

	static final boolean NO=false,YES=true;
	static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	static boolean sAppRunning=YES;
	static CApp sApp;
	static CDbgVP sDbgVP;
	static String sDbgPool = "";

	                  /**
	                   * Unit that receives events; onPause, onResume, onDestroy and
	                   * dispatchKeyEvent call it without a null check, so one must exist by then.
	                   */
	                  CUnit mUnit;
	                   boolean mSuspendFlg=false;
	UArrayList<CSoundBGM.Play>  mSuspendList;
	   SizeFixedView  mSizeFixedView=null;
	  boolean         mSizeFixedViewOnLayout=false;
	  /**
	   * mNextClass holds a pending change and is cleared after the posted runnable builds the
	   * unit.
	   */
	  Class<?>        mUnitClass=null,mNextClass=null;
	private Class<?>[] mNextArgsType;
	private Object[]   mNextArgs;

	UArrayList<CSoundBGM.Play>  mPlayList=new UArrayList<CSoundBGM.Play>();
	UArrayList<CSoundBGM.Play>  mStopList=new UArrayList<CSoundBGM.Play>();
	Timer mVolumeTimerTask=null;
	
	Handler mHandler = new Handler();

	// switches to mNextClass on the UI thread, replacing the current unit
	private void changeUnit() {
	    // The change is posted, not run now, so the calling unit finishes its current event before
	    // it is deallocated.
	    mHandler.post(new Runnable() {
		@Override public void run() {
			// A second call before the first runnable ran: that runnable already made the change.
			if (mNextClass == null) return;
			if (mUnit != null) {
				mUnit.dealloc();
				mUnit=null;
				System.gc();
			}

			// Keys are swallowed from here until the flag is set true again.
			mSizeFixedViewOnLayout = false;
			
			try {
				// Without arguments the public no-arg constructor runs; otherwise getConstructor
				// needs an exact public match, e.g. changeUnit(Game.class, 0) looks up Game(int)
				// and reflection unboxes the Integer.
				if (mNextArgs==null) {
					mNextClass.newInstance();
				} else {
					Constructor<?> cons = mNextClass.getConstructor(mNextArgsType);
					cons.newInstance(mNextArgs);
				}
				ev("changeUnit(new "+mNextClass.getSimpleName()+")");
			} catch (Exception e) {
				err("changeUnit(new "+mNextClass.getSimpleName()+")");
			}
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.RelativeLayout01);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,0);
			mSizeFixedView = new SizeFixedView(sApp);
			// Index 0 with 0x0 params places the view behind the unit's other children.
			rl.addView(mSizeFixedView, 0, params);

			// Clearing these makes any later runnable queued before this one return early.
			mNextClass=null;
			mNextArgsType=null;
			mNextArgs=null;
		}
	    });
	}
	public void changeUnit(Class<?> cunit) {
		mNextClass=cunit;
		mNextArgsType=null;
		mNextArgs=null;
		changeUnit();
	}
	public void changeUnit(Class<?> cunit,Class[] types,Object[] args) {
		mNextClass=cunit;
		mNextArgsType=types;
		mNextArgs=args;
		changeUnit();
	}
	/**
	 * Wraps one value so the reflective path finds a constructor taking a single int; the String
	 * overload does the same for a String.
	 */
	public void changeUnit(Class<?> cunit,int val) { changeUnit(cunit,new Class[]{int.class},new Object[]{val}); }
	public void changeUnit(Class<?> cunit,String val) { changeUnit(cunit,new Class[]{String.class},new Object[]{val});}

	public void exit() {
		sAppRunning=NO;
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sApp = this;
		 sAppRunning = true;
		SCRNW = U.screenWidth();
		SCRNH = U.screenHeight();
		DRAWAREA = U.crop(SCRNW, SCRNH, PRE_SCRNW, PRE_SCRNH);
		CApp.info("DEVICE("+SCRNW+"x"+SCRNH+") DRAW("+DRAWAREA.x+","+DRAWAREA.y+","+DRAWAREA.w+"x"+DRAWAREA.h+") MAG."+DRAWAREA.mag+"%");
		if (MODE_FULLSCREEN) {
			U.hideTitleBar();
			U.hideStatusBar();
		}
		// Hardware volume keys adjust the music stream even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		init();
		
		ev(getClass().getSimpleName()+"#onCreate");
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		ev(getClass().getSimpleName()+"#onStart");
	}
	@Override
	protected void onPause() {
		ev(getClass().getSimpleName()+"#onPause -> eventSuspend()");
		eventSuspend();
		mUnit.eventSuspend();
		CSoundBGM.suspend(this);
		// Marks that a pause happened, so the matching onResume runs the resume hooks; the first
		// onResume after onCreate skips them.
		mSuspendFlg = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mSuspendFlg) {
			ev(getClass().getSimpleName()+"#onResume -> eventResume()");
			eventResume();
			mUnit.eventResume();
			CSoundBGM.resume(this);
			mSuspendFlg = false;
		} else {
			ev(getClass().getSimpleName()+"#onResume");
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		ev(getClass().getSimpleName()+"#onRestart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		ev(getClass().getSimpleName()+"#onStop");
	}
	@Override
	protected void onDestroy() {
		ev(getClass().getSimpleName()+"#onDestroy");
		dealloc();
		mUnit.dealloc();
		CSoundBGM.destroyAllBGM(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Defaults to consumed, so all keys are dropped while the layout flag is false.
		boolean ret=YES;
		if (mSizeFixedViewOnLayout==NO) {
		} else {
			int act=event.getAction();
			int key=event.getKeyCode();
			// A back press goes first to eventBack; if that returns false, or for any other key or
			// action, eventKey is tried, and only then the default activity handling.
			if (act==KeyEvent.ACTION_DOWN && key==KeyEvent.KEYCODE_BACK && mUnit.eventBack()) {
			} else if (mUnit.eventKey(act,key)) {
			} else                             {ret=super.dispatchKeyEvent(event);}
		}
		return ret;
	}

	/**
	 * The logging and debug hooks are empty, so calls to them have no effect.
	 */
	static void addDbgVP(CView v) {}
	static void dp(String s,String args[]) {}
	static void ev(String s) {}
	static void info(String s) {}
	static void err(String s)  {
	}
	static void warn(String s) {}
	static void log(String s)  {}
	static void dpool(String s){}
	static void dp(String s) {}
	/**
	 * Doubles each '<' because CDbgVP text treats '<' as the start of a tag such as the colour tag
	 * added in initCDbgVP.
	 */
	private static void dp_(String s) {sDbgVP.add(s.replace("<","<<")+'\n');}
	private static void tag_(String s){sDbgVP.add(s);}

	/**
	 * Subclasses override this to start their first unit with changeUnit.
	 */
	protected void init() {
		warn("*** app init process! *** start code -> changeUnit(XXX.class);");
	}
	protected void dealloc() {
		warn("*** app dealloc process! ***");
	}
	protected void eventSuspend() {}
	protected void eventResume() {}
}
