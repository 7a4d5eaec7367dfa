/*
 * Game-screen view that passes 20 to its CView base from both the code and the layout
 * constructors.
 */
package net.galbetro.kaitearu_t;

import android.content.Context;
import android.util.AttributeSet;

public class GameV extends CView {
	public GameV(Context context) {
		super(20, context);
	}
	public GameV(Context context, AttributeSet attrs) {
		super(20, context, attrs);
	}

	public void dealloc() {
		super.dealloc();
	}
} /* GameV.java */
