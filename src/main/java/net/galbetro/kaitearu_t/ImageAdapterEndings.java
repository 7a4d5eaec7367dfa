/*
 * Gives the endings gallery one slot per page name stored under "pageEndings" in the Endings
 * preferences. Each saved ending milestone from index 1 on is matched against those names by page
 * name, and the first matching slot takes its image, title, characters and milestone index. Slots
 * with no match keep an empty title and are drawn as a black tile with a white "?", and Endings
 * tests the same title when a slot is tapped.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

class ImageAdapterEndings extends BaseAdapter {

	public ImageAdapterEndings(Endings context) {

		mContext = context;

		mEndings = 
			U.getStringArray(
				U.getPrefs(Milestone.FILE_ENDINGS), "pageEndings");
		
		int count = mEndings.length;
		
		mFiles = new String[count];
		mTitles = new String[count];
		mChars = new Object[count][];
		mSrcIdx = new int[count];

		UArrayList<Milestone> mss = Milestone.loadAll();
		int msLimit = mss.size();

		// Titles start empty so that getView and Endings can tell unmatched slots apart.
		for (int i = 0; i < count; i++) {
			mTitles[i] = "";
		}
		
		for (int msIdx = 1; msIdx < msLimit; msIdx++) {

			Milestone ms = mss.get(msIdx);
			if (ms.kind != Milestone.CTXTADV_MS_K_ENDING) continue;
			
			for (int i = 0; i < count; i++) {
				// Only the first slot with an equal name is filled, so a name listed twice leaves
				// its later copy empty.
				if (	U.ar(mEndings[i])
					&& ms.pageName().equals(mEndings[i])) {
					
					mFiles[i] = ms.appearImage;
					mTitles[i] = mEndings[i];
					mChars[i] = U.hashMap2Array(ms.charDic);
					mSrcIdx[i] = msIdx;
					break;
				}
			}
		}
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
			
			// Uses the same 4:3 sizing as the bookmark thumbnails.
			int h = mContext.mGallery.getHeight() - U.SP2(90);
			int w = (int)(h * 1.333f);

			UOffscreen f = new UOffscreen(w, h);
			if (U.ar(mTitles[position])) {

				if (U.ar(mFiles[position])) {
					bmp = U.loadImage(mFiles[position]);
				} else {
					bmp = U.loadImage("title");
				}
				f.cv.drawColor((mContext.mSel == position)? 0xffff0000: 0xffffffff);
				f.setImageFit(bmp, 90);
				for (int c = 0; c < mChars[position].length; c++) {
					TagCSetInfo ci = (TagCSetInfo)mChars[position][c];
					f.setImageCrop(U.loadImage(ci.file), 100);
				}
			} else {
				f.cv.drawColor(0xff000000);
				f.setText("?", f.cx("?", 30), f.cy(30), 0xffffffff, 30);
			}
			
			bmp = f.image();
			i = new ImageView(CApp.sApp);
			i.setImageBitmap(bmp);
			i.setScaleType(ImageView.ScaleType.CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(w + U.SP2(24), h));
		} else {
			i = (ImageView)convertView;
		}
		return i;
	}
	
	Endings mContext;
	String[] mFiles;
	String[] mEndings;
	String[] mTitles;
	Object[][] mChars;
	int[] mSrcIdx;
}
