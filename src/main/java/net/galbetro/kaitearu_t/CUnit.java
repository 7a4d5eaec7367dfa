package net.galbetro.kaitearu_t;

import android.view.View;
import android.widget.Button;

/*
A unit of the app that owns CViews.
A unit that extends this class registers itself in app.mUnit when it is built.
The previous app.mUnitClass is kept in mParent.
dealloc() releases every registered CView, the last first, and stops the BGM.
 */

public class CUnit {
	static final int DEBUG = 0;		//1:debug

	static final boolean YES = true;
	static final boolean NO = false;

	//event 
	static final int EV_CBUTTON		= 1;		//cButton
																//argv = CButton
	CApp app;

	//
	Class<?> mParent;
	UArrayList<CView> mArryCViews = new UArrayList<CView>();
	
	//------------------------------------
	//debug function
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
	public CUnit() {
		app = CApp.sApp;
		// The previous unit class must be read before the next two lines overwrite app.mUnitClass;
		// it is kept so the unit this one replaced can be found again.
		mParent = app.mUnitClass;
		app.mUnit = this;
		app.mUnitClass = this.getClass();
	}
	
	//override
	public void init() {}
	
	//
	public void dealloc() {
		int i;
		// Each CView.dealloc() removes itself from app.mUnit's list. Counting down keeps the
		// remaining indices valid while that happens.
		for (i=mArryCViews.size()-1; i>=0; i--) {
			mArryCViews.get(i).dealloc();
		}
		mArryCViews.clear();
		//
		CSoundBGM.stopAllBGM(app);
	}

	//override
	public void eventSuspend() {}
	//override
	public void eventResume() {}
	//override
	public void event(int kind, Object udat) {}

	//[return] : true should not finish
	//override
	public boolean eventBack() {		
		// NO by default, so the back key is not consumed. Override to return true when the back
		// key should not finish.
		return NO;		
	}

	//override
	public boolean eventKey(int code, int keycode) {
		return NO;
	}
	
	////////////////////////////////////////////////////////////
	// original function
	////////////////////////////////////////////////////////////
	public void addCViewList(CView cv) {
		mArryCViews.add(cv);
	}
	
	public void removeCViewList(CView cv) {
		mArryCViews.remove(cv);
	}
	
	static View view(int vid) { return CApp.sApp.findViewById(vid); }
	static Button button(CButton v) { return v.button(); }

	static CButton cbutton(Object argv) { return (CButton) argv; }
		
}
