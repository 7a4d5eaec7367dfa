/*
 * Wraps a layout Button whose click is reported to the current unit as EV_CBUTTON with this
 * control as the object. With setImages the integer state picks a background image and each click
 * advances it, wrapping around, which gives a toggle or cycle button. write and read save and
 * restore the state in shared preferences under a key built from the view id.
 */
package net.galbetro.kaitearu_t;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

public class CButton extends CControl {
	int[] mImgID;
	boolean mImgIDAutoCycle=false;
	Button button() {return (Button)mV;}
  	CButton(int idRes) {
		super(idRes);
		mV.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The state advances before the event is sent, so the unit sees the new state.
				if (mImgIDAutoCycle) {setState(mState+1);}
				CApp.sApp.mUnit.event(CUnit.EV_CBUTTON,mThis);
			}
		});
  	}
  	@Override     int setState(int st) {
  		if (mImgID!=null) {
  			// Wraps the index, e.g. with 3 images state 3 becomes 0; the wrapped value is also
  			// what is stored.
  			if (st>=mImgID.length) {st=st%mImgID.length;}
			mV.setBackgroundResource(mImgID[st]);
  		}
  		mState=st;
  		return mState;
    }
    CButton   setImages(int[] ids) {mImgID=ids;setState(mState);setAutoCycle(true);return this;}
    boolean setAutoCycle(boolean yes) {mImgIDAutoCycle=yes;return yes;}
    boolean autoCycle()               {return mImgIDAutoCycle;}
	/**
	 * The key is "CButton" plus the view id, so each button keeps its own saved state.
	 */
	int      write(SharedPreferences.Editor e)    { e.putInt("CButton"+id(), state());return mState;}
	/**
	 * A boolean is saved as 1 or 0 and read back as true for any non-zero state.
	 */
	boolean  read(SharedPreferences d,boolean           initVal) {return 0!=read(d,(initVal ? 1 : 0));}
	int      read(SharedPreferences d,          int      initVal) { setState(d.getInt("CButton"+id(),initVal));return mState;}
}
