/*
 * Callbacks from CImageButtonVP: one for a completed click, one for the end of a move.
 */
package net.galbetro.kaitearu_t;

import java.util.EventListener;

public interface CImageButtonVPListener extends EventListener {
	public void eventClick(CImageButtonVP vp);
	public void eventMoved(CImageButtonVP vp);
}
