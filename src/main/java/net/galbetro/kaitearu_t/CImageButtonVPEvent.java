/*
 * Holds at most one listener for a CImageButtonVP and forwards click and move-finished notices to
 * it; adding a listener replaces the previous one, and with none set the notices are dropped.
 */
package net.galbetro.kaitearu_t;

class CImageButtonVPEvent {
	
	private CImageButtonVPListener mListener;

	void addListener(CImageButtonVPListener listener) {
		mListener = listener;
	}
	void delListener() {
		mListener = null;
	}
	void sendClick(CImageButtonVP vp) {
		if (mListener != null) {
			mListener.eventClick(vp);
		}
	}
	void sendMoved(CImageButtonVP vp) {
		if (mListener != null) {
			mListener.eventMoved(vp);
		}
	}
}
