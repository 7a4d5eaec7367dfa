/*
 * Image part that can swap its image at once or by a timed alpha blend from the old image.
 * setImage with a wipe keeps the outgoing image in mImage0 and the target in mImage, and each draw
 * raises mWipeSynthANow by mWipeSynthAdd and draws their blend from U.synthImage until it reaches
 * mWipeSynthA. finishWipe then keeps the final blend and notifies the optional listener. The
 * color, crop and fit helpers first render into an offscreen image of this part's size and then
 * use the same setImage paths. An optional lifetime removes the part from its view after a number
 * of drawn frames.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;

public class CImageVP extends CViewPartsText {
	CImageVPEvent mImageEvent;
	int mWipe, mWipeSynthA, mWipeSynthANow, mWipeSynthAdd;
	/**
	 * WIPE_END means no wipe runs; WIPE_NONE ends on the next draw; WIPE_BLEND fades over several
	 * frames.
	 */
	static final int WIPE_END = 0, WIPE_NONE = 1, WIPE_BLEND = 2;

	public CImageVP(CView v) {
		super(v);
	}
	public CImageVP(CView v,int x,int y,int w,int h) {
		super(v,x,y,w,h);
	}
	public CImageVP(CView v,int x,int y,Bitmap img) {
		super(v,x,y,img.getWidth(),img.getHeight());
		mImage = img;
	}

	void addCImageVPEvent(CImageVPListener listener) {
		if (mImageEvent == null) mImageEvent = new CImageVPEvent();
		mImageEvent.addListener(listener);
	}
	void delCImageVPEvent() {
		if (mImageEvent != null) mImageEvent.delListener();
	}

	Bitmap mImage,mImage0;
	int mLifeTimeCount=0;

	@Override
	public void draw() {
		if (mWipe!=WIPE_END) {
			switch (mWipe) {
			case WIPE_BLEND:
				// While blending, the intermediate image is drawn and draw returns early, so the
				// lifetime countdown below does not tick.
				mWipeSynthANow+=mWipeSynthAdd;if (mWipeSynthANow>=mWipeSynthA) {finishWipe();} else {image(U.synthImage(mImage0,mImage,mWipeSynthANow));return;}break;
			case WIPE_NONE:finishWipe();           break;
			}
		}
		image(mImage);
		// Counts drawn frames; 0 means no limit, otherwise the part removes itself from the view
		// when the count runs out.
		if (mLifeTimeCount>0 && --mLifeTimeCount<=0) {mV.delParts(this);}
	}
	private void finishWipe() {
		// The final image is the blend at the target alpha, not necessarily the new image alone.
		mImage  = U.synthImage(mImage0,mImage,mWipeSynthA);
		mImage0 = null;
		mWipe   = WIPE_END;
		if (mImageEvent!=null) {mImageEvent.sendWipeEnd(this);}
	}
	public void setImage(int idRes              ) {setImage(U.loadImage(idRes));     }
	public void setImage(String file            ) {setImage(U.loadImage (file));     }
	public void setImage(Bitmap img             ) {mImage=img;mImage0=null;mWipe = WIPE_END;   }

	public void setImage(int idRes  ,int wipe, int wipems, int synthA) {setImage(U.loadImage(idRes),wipe, wipems, synthA);}
	public void setImage(String file,int wipe, int wipems, int synthA) {setImage(U.loadImage(file),wipe, wipems, synthA);}
	public void setImage(Bitmap img ,int wipe, int wipems, int synthA) {
		// The outgoing image is the current one, or, if a wipe is still running, the two images
		// blended at that wipe's target alpha.
		mImage0 = (mWipe==WIPE_END) ? mImage : U.synthImage(mImage0,mImage,mWipeSynthA);
		// Only a positive duration with a kind above WIPE_NONE starts a wipe; otherwise the blend
		// is applied at once and the end event fires immediately.
		if (wipems > 0 && wipe > WIPE_NONE) {
			mImage  = img;
			// Integer step, e.g. synthA 255 over 30 frames adds 8 per frame and ends after 32
			// frames; at least 1, so a wipe longer than synthA frames ends after synthA frames.
			mWipe = wipe;mWipeSynthA = synthA;mWipeSynthANow = 0;mWipeSynthAdd = Math.max(1, synthA / U.INTms2FPS(mV.FPS,wipems));
		} else {
			mImage  = U.synthImage(mImage0,img,synthA);mImage0=null;
			mWipe = WIPE_END;
			if (mImageEvent!=null) {mImageEvent.sendWipeEnd(this);}
		}
	}
	@Override
	public void setColor(int rgb)                 {  setImage(U.colorImage(width(),height(),rgb));                  }
	public void setColor(int rgb     ,int wipe, int wipems, int synthA) {setImage(U.colorImage(width(),height(),rgb),wipe, wipems, synthA);}
	public void setImageCrop(String file        ) {setImageCrop(U.loadImage (file));     }
	/**
	 * Crop and fit render the source into an offscreen image sized to this part before it replaces
	 * the current image.
	 */
	public void setImageCrop(Bitmap img         ) {UOffscreen of = new UOffscreen(width(), height());of.setImageCrop(img,100);setImage(of.image());}
	public void setImageCrop(String file,int wipe, int wipems, int synthA) {setImageCrop(U.loadImage(file),  wipe, wipems, synthA); }
	public void setImageCrop(Bitmap img ,int wipe, int wipems, int synthA) {UOffscreen of = new UOffscreen(width(), height());of.setImageCrop(img,100);setImage(of.image(),wipe,wipems,synthA);}
	public void setImageFit(String file        ) {setImageFit(U.loadImage (file));     }
	public void setImageFit(Bitmap img         ) {UOffscreen of = new UOffscreen(width(), height());of.setImageFit(img,100) ;setImage(of.image());}
	public void setImageFit(String file,int wipe, int wipems, int synthA) {setImageFit(U.loadImage(file),  wipe, wipems, synthA);}
	public void setImageFit(Bitmap img ,int wipe, int wipems, int synthA) {UOffscreen of = new UOffscreen(width(), height());of.setImageFit(img,100) ;setImage(of.image(),wipe,wipems,synthA);}

	/**
	 * False while a wipe is running; CImageButtonVP uses this to ignore touches then.
	 */
	public boolean done() {return mWipe == WIPE_END;}
	public void setLifeTime(int ms) {mLifeTimeCount = U.INTms2FPS(mV.FPS, ms);}
}
