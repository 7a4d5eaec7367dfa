package net.galbetro.kaitearu_t;

import android.view.View;

/**
 * The view is looked up in the activity's current content, so it must be built after
 * setContentView.
 */
class CControl {
	View mV;
    CControl mThis = this;
    int      mState;
	CControl(int idRes) {
		mV = CApp.sApp.findViewById(idRes);
        mState = 0;
	}
    int      state()            {return mState;}
    /**
     * Any nonzero state counts as true.
     */
    boolean  stateBool()        {return (mState!=0 ? true : false);}
    int      setState(int  st)  {
    	mState=st;return mState;
    }
    boolean  setState(boolean st)  {boolean r=(setState(st ? 1 : 0)!=0 ? true : false);return r;}
    int      id()               {return mV.getId();}

}
