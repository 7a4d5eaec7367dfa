/*
 * Holds at most one listener for a CImageVP and forwards wipe-end notices to it; adding replaces
 * the old listener, and with none set the notice is dropped.
 */
package net.galbetro.kaitearu_t;

class CImageVPEvent {
	
	private CImageVPListener mListener;

	void addListener(CImageVPListener listener) {
		mListener = listener;
	}
	void delListener() {
		mListener = null;
	}
	void sendWipeEnd(CImageVP vp) {
		if (mListener != null) {mListener.eventWipeEnd(vp);}
	}
}
