/*
 * Image part that acts as a push button and can slide to a new position. Touch down and moves
 * inside a margin show the pressed image, and a release within 25 pixels of the bounds restores
 * the normal image and reports a click. Touches are ignored while an image wipe or a move is
 * running, since done is false then. move spreads the distance over a frame count after an
 * optional delay, and main steps it each frame and reports arrival. Click and arrival go to one
 * listener through CImageButtonVPEvent.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;

public class CImageButtonVP extends CImageVP {
	String mBtText;
	int mBtTextMargin;
	/**
	 * Text effect: 0 hides the text, 1 draws it opaque, 2 fades it in with the wipe, and 3 fades
	 * it out with a blend wipe.
	 */
	int mBtTextEffect=1;
	Bitmap mNormalImage,mPushImage;
	CImageButtonVPEvent mButtonEvent;

	public CImageButtonVP(CView v,CImageButtonVPListener listener,int x,int y,Bitmap img,Bitmap imgPush,String text) {
		super(v,x,y,img);
		mBtText = text;
		mNormalImage = mImage;
		mPushImage = imgPush;
		setFontSize(15);
		mButtonEvent = new CImageButtonVPEvent();
		mButtonEvent.addListener(listener);
	}

	public void setButtonText(String s) {mBtText = s;}
	public void setMargin(int left) {
		mBtTextMargin = left;
	}

	int mMvCount,mMvDelay,mMvX,mMvY; float mMvDX,mMvDY,mMvXnow,mMvYnow;
	public void move(int xView,int yView,int ms,int delayms) {
		mMvCount=U.INTms2FPS(mV.FPS,ms);
		mMvDelay=U.INTms2FPS(mV.FPS,delayms);
		mMvXnow=mX; mMvYnow=mY;
		mMvX=xView;         mMvY=yView;
		// The per-frame step is the distance divided by the frame count, kept in the float fields
		// to accumulate.
		mMvDX=(xView-mX)/mMvCount;mMvDY=(yView-mY)/mMvCount;
	}
	public void setTextFadeSyncImage(int effect){
		mBtTextEffect = effect;
	}
	@Override
	public void main() {
		if (mMvCount>0) {
			// The delay counts down first; only after it reaches zero does each frame consume one
			// move step.
			if (--mMvDelay<=0) {
				// On the last step the position snaps to the exact target, then the listener gets
				// the moved event.
				if (--mMvCount==0) {
					mMvXnow=mMvX;        mMvYnow=mMvY;
					setSize  (mMvX,mMvY,mW,mH);
					mButtonEvent.sendMoved(this);
				} else {
					mMvXnow+=mMvDX;      mMvYnow+=mMvDY;
					setSize  ((int)mMvXnow,(int)mMvYnow,mW,mH);
				}
			}
		}
	}
	@Override
	public void draw() {
		super.draw();
		if (mBtText != null && mBtTextEffect!=0) {
			if (mBtTextEffect == 1) {
				setTextColor(0xFFFFFFE0);
			} else if (mBtTextEffect == 2) {
				// Puts the wipe alpha in the top byte, e.g. 128 gives 0x80FFFFE0; effect 3 uses
				// 255 minus it, so 128 gives 0x7FFFFFE0.
				setTextColor(0x00FFFFE0|((mWipeSynthANow<<(32-8))&0xFF000000));
			} else if (mBtTextEffect == 3) {
				// Once the wipe is no longer a blend, including after it ends, effect 3 turns the
				// text off for good.
				if (mWipe!=WIPE_BLEND) {mBtTextEffect = 0;return;}
				setTextColor(0x00FFFFE0|(((255-mWipeSynthANow)<<(32-8))&0xFF000000));
			}
			textShadow(mBtText, cxText(mBtText, width()/2+mBtTextMargin), cyText(height()/2)   );
		}
	}
	@Override
	public boolean done() {return mMvCount>0 ? false : super.done();}

	@Override
	protected boolean eventTouchDown(int x, int y) {
		if (done() && mImage != mPushImage) setImage(mPushImage);
		return true;
	}
	@Override
	protected void eventTouchUp(int x, int y, boolean doubletap) {
		if (done() && mImage != mNormalImage) {
			setImage(mNormalImage);
			// A release up to 25 pixels outside the button still counts as a click; moves use a
			// 20-pixel margin for the pressed look.
			if (U.inRect(x,y,-25,-25,mW + 50,mH + 50)) {pushed();}
		}
	}
	@Override
	protected void eventTouchMove(int x, int y) {
		if (done()) {
			if (U.inRect(x,y,-20,-20,mW + 40,mH + 40)) {
				if (mImage != mPushImage) setImage(mPushImage);
			} else {
				if (mImage != mNormalImage) setImage(mNormalImage);
			}
		}
	}

	public void pushed() {mButtonEvent.sendClick(this);}
}
