/*
 * Shows the saved endings in a gallery and lets one be replayed. A tap on a slot whose title U.ar
 * accepts stores that position in mSel, shows the title and enables the play button; any other tap
 * clears the selection and shows "???". Play switches to Game with the milestone index the adapter
 * recorded for the slot, and Back returns to the parent unit.
 */
package net.galbetro.kaitearu_t;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

public class Endings extends CUnit {

	ImageAdapterEndings mAdpt;
	Gallery mGallery;
	TextView mTitle;
	/**
	 * -1 means no ending is selected; the play button is enabled only while this holds a gallery
	 * position.
	 */
	int mSel = -1;
	CButton btPlay;
	
	public Endings() {

		app.setContentView(R.layout.bookmarks);

		mGallery = (Gallery)view(R.id.Gallery01);
        mGallery.setUnselectedAlpha(1.0f);

		mTitle = (TextView)view(R.id.TextView01);
		
		btPlay = new CButton(R.id.Button02);
		button(btPlay).setEnabled(false);
		
		Button btn = (Button)view(R.id.Button01);
		btn.setVisibility(View.INVISIBLE);
	}

	public void init() {
		
		// Built here rather than in the constructor, after mGallery is set, because the adapter's
		// getView reads the gallery height and mSel.
		mAdpt = new ImageAdapterEndings(this);
        mGallery.setAdapter(mAdpt);
        
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	if (U.ar(mAdpt.mTitles[position])) {
            		mSel = position;
	            	mTitle.setText(mAdpt.mTitles[mSel]);
	            	button(btPlay).setEnabled(true);
            	} else {
            		mSel = -1;
            		mTitle.setText("???");
	            	button(btPlay).setEnabled(false);
            	}
            	// Asks the gallery to request its item views again after mSel changes.
            	mAdpt.notifyDataSetChanged();
            }
        });
	}

	public void dealloc() {
		super.dealloc();
	}
	
	public boolean eventBack() {
    	app.changeUnit( mParent );
		return true;
	}

	public void event(int kind, Object sender) {

		switch (kind) {

		case EV_CBUTTON:
			if (sender == btPlay) {
				app.changeUnit(Game.class, mAdpt.mSrcIdx[mSel]);
			}
			break;
		}
	}
}
