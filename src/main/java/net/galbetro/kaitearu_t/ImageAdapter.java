/*
 * Gives the bookmarks gallery one thumbnail per saved milestone that is not an ending. The
 * constructor counts the matching entries, then fills parallel arrays in a second pass, and
 * mSrcIdx maps each gallery position back to its milestone index. Slot 0 then gets the title image
 * and a fixed label. getView draws each thumbnail offscreen from these arrays and the screen's
 * current mSel.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

class ImageAdapter extends BaseAdapter {

	public ImageAdapter(Bookmarks context) {
		mContext = context;

		UArrayList<Milestone> mss = Milestone.loadAll();
		int count = 0;
		
		// Both passes skip index 0 of the loaded list.
		for (int i = 1, limit = mss.size(); i < limit; i++) {
			Milestone ms = mss.get(i);
			if (ms.kind != Milestone.CTXTADV_MS_K_ENDING) {
				count++;
			}
		}
		
		mFiles = new String[count];
		mTitles = new String[count];
		mChars = new Object[count][];
		mKinds = new int[count];
		mSrcIdx = new int[count];
		
		for (int i = 1, limit = mss.size(), j = 0; i < limit; i++) {
			Milestone ms = mss.get(i);
			if (ms.kind != Milestone.CTXTADV_MS_K_ENDING) {
				mFiles[j] = ms.appearImage;
				mTitles[j] = ms.pageName();
				mChars[j] = U.hashMap2Array(ms.charDic);
				mKinds[j] = ms.kind;
				mSrcIdx[j] = i;
				j++;
			}
		}
		mFiles[0] = "title";
		mTitles[0] = "はじめから";
	}

	public int getCount() {
		return mFiles.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView i;
		Bitmap bmp;
		if (convertView == null) {
			
			if (U.ar(mFiles[position])) {
				bmp = U.loadImage(mFiles[position]);
			} else {
				bmp = U.loadImage("title");
			}
			// Height leaves SP2(90) of the gallery free and width follows at 4:3, e.g. h = 300
			// gives w = 399 after truncation.
			int h = mContext.mGallery.getHeight() - U.SP2(90);
			int w = (int)(h * 1.333f);
			UOffscreen f = new UOffscreen(w, h);
			// A red background marks the selected slot and white marks the rest. The fitted image
			// goes over it, each character image is cropped on top, and a bookmark or selection
			// marker comes last.
			f.cv.drawColor((mContext.mSel == position)? 0xffff0000: 0xffffffff);
			f.setImageFit(bmp, 90);

			for (int c = 0; c < mChars[position].length; c++) {
				TagCSetInfo ci = (TagCSetInfo)mChars[position][c];
				f.setImageCrop(U.loadImage(ci.file), 100);
			}
			
			if (mKinds[position] == Milestone.CTXTADV_MS_K_BOOKMARK) {
				f.setImage(U.loadImage("sio"), 0, 0);
			} else if (mKinds[position] == Milestone.CTXTADV_MS_K_SELECTION) {
				f.setImage(U.loadImage("sel"));
			}
			
			bmp = f.image();
			i = new ImageView(CApp.sApp);
			i.setImageBitmap(bmp);
			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(w + U.SP2(24), h));
		} else {
			// A recycled view is returned unchanged, so it keeps the look it had when first built.
			i = (ImageView)convertView;
		}
		return i;
	}
	
	public void select(int position) {
	}

	Bookmarks mContext;
	String[] mFiles;
	String[] mTitles;
	Object[][] mChars;
	int[] mKinds;
	int[] mSrcIdx;
}
