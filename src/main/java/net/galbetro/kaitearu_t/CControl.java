/*
 * Base for layout-bound controls: finds its view by id in the running activity and keeps an
 * integer state starting at 0, with a boolean view of it where any non-zero value is true.
 */
package net.galbetro.kaitearu_t;

import android.view.View;

class CControl {
	View mV;
    /**
     * Lets anonymous listeners in subclasses pass the control itself, as CButton does with its
     * click event.
     */
    CControl mThis = this;
    int      mState;
	CControl(int idRes) {
		mV = CApp.sApp.findViewById(idRes);
        mState = 0;
	}
    int      state()            {return mState;}
    boolean  stateBool()        {return mState!=0;}
    int      setState(int  st)  {
    	mState=st;return mState;
    }
    boolean  setState(boolean st)  {return setState(st ? 1 : 0)!=0;}
    int      id()               {return mV.getId();}

}
