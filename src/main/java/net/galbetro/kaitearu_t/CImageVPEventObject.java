/*
 * Event object whose source is the object passed to the constructor, with no added state.
 */
package net.galbetro.kaitearu_t;

import java.util.EventObject;

class CImageVPEventObject extends EventObject {
	private static final long serialVersionUID = 1L;
	public CImageVPEventObject(Object source) {
		super(source);
	}
}
