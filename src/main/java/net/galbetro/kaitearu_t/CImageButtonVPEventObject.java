/*
 * Event object whose source is the object passed to the constructor; it adds nothing to
 * EventObject.
 */
package net.galbetro.kaitearu_t;

import java.util.EventObject;

class CImageButtonVPEventObject extends EventObject {
	private static final long serialVersionUID = 1L;
	public CImageButtonVPEventObject(Object source) {
		super(source);
	}
}
