/*
 * Debug overlay text part with three display modes cycled by tapping a dotted square in its
 * top-right corner. Mode 0 shows only the square, mode 1 adds the text and a status line, and mode
 * 2 also darkens the background and passes other touches to the text part.
 */
package net.galbetro.kaitearu_t;

final class CDbgVP extends CTextVP {
	int mMode=0;
	final static float[] sDbgHasen={1,3};
	/**
	 * Side of the corner square, computed from 50 by U.SP2.
	 */
	int BTNW=U.SP2(50);
	public CDbgVP(){}
	public CDbgVP(CView v)                {super(v);initCDbgVP();}
	public CDbgVP(CView v,int x,int y,int w,int h) {super(v,x,y,w,h);initCDbgVP();}
	public void initCDbgVP() {super.setLineSpace(0);add("<c 255,255,200>");}
	@Override
	protected void draw() {
		// Mode 2 dims whatever is behind with semi-transparent black before anything else is
		// drawn.
		if (mMode==2) {cv.drawColor(0xAA000000);}
		dotRect(width()-BTNW,0,BTNW,BTNW,0xFFFFFFFF,sDbgHasen);
		if (mMode!=0) {
			super.draw();
			drawStatus();
		}
	}
	@Override
	protected void main() {update(10000);}
	@Override
	protected boolean eventTouchDown(int x,int y) {
		boolean ret=false;
		// the top-right corner cycles the display mode
		if (U.inRect(x,y,width()-BTNW,0,BTNW,BTNW)) {
			setBackLogMode(false);
			mMode++;
			// Wraps 0, 1, 2, then back to 0.
			if (mMode>2) {mMode=0;}
			ret=true;
		} else if (mMode==2) {
			super.eventTouchDown(x,y);
			ret=true;
		}
		return ret;
	}
	protected void drawStatus() {
		setTextColor(0xFF0080FF);
		// The status line shows a marker driven by the view's frame counter and, at bottom right,
		// the last frame time in milliseconds.
		textBottom("*",U.valGoBack(mV.counter,0,mV.FPS-1)*10);
		textRightBottom(mV.mFrameTime+"ms");
	}
}
