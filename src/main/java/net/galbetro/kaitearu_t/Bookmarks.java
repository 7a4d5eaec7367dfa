/*
 * Shows saved milestones in a gallery and lets the user start a game from one or delete it. The
 * constructor builds the layout and disables both buttons, and init fills the gallery from
 * ImageAdapter and tracks the tapped position. The button handler turns that position into an
 * index in the stored milestone list through mAdpt.mSrcIdx before it deletes or plays. Back always
 * returns to Game with argument 0.
 */
package net.galbetro.kaitearu_t;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

public class Bookmarks extends CUnit {
	Gallery mGallery;
	TextView mTitle;
	/**
	 * Stays -1 until an item is tapped; both buttons stay disabled until then, so event never
	 * indexes with -1.
	 */
	int mSel = -1;
	CButton btDel,btPlay;
	ImageAdapter mAdpt;

	public Bookmarks() {
		app.setContentView(R.layout.bookmarks);
		mGallery = (Gallery)view(R.id.Gallery01);
		mGallery.setUnselectedAlpha(1.0f);
		mTitle = (TextView)view(R.id.TextView01);
		btDel = new CButton(R.id.Button01);
		btPlay = new CButton(R.id.Button02);
		
		button(btDel).setEnabled(false);
		button(btPlay).setEnabled(false);
	}
	@Override public void init() {
		mAdpt = new ImageAdapter(this);
		mGallery.setAdapter(mAdpt);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mSel = position;
				mAdpt.select(mSel);
				mTitle.setText(mAdpt.mTitles[mSel]);
				mAdpt.notifyDataSetChanged();
				
				button(btPlay).setEnabled(true);
				// the beginning and endings cannot be deleted
				if (mAdpt.mKinds[mSel]==Milestone.CTXTADV_MS_K_BEGINNING || mAdpt.mKinds[mSel]==Milestone.CTXTADV_MS_K_ENDING) {
					button(btDel).setEnabled(false);
				} else {
					button(btDel).setEnabled(true);
				}
			}
		});
	}
	@Override public void dealloc() {
		super.dealloc();
	}
	@Override public boolean eventBack() {
		app.changeUnit(Game.class, 0);
		return true;
	}
	@Override public void event(int evKind, Object obj) {
		switch (evKind) {
		case EV_CBUTTON:
			if (obj == btDel) {
				UArrayList<Milestone> mss = Milestone.loadAll();
				// Removes by the milestone's index in the stored list, not by gallery position,
				// then saves the shortened list.
				mss.remove(mAdpt.mSrcIdx[mSel]);
				Milestone.saveAll(mss);
				// Rebuilding this unit reloads the gallery, so the deleted entry disappears and
				// the selection resets to none.
				app.changeUnit(Bookmarks.class);
			} else if (obj == btPlay) {
				app.changeUnit(Game.class, mAdpt.mSrcIdx[mSel]);
			}
			break;
		}
	}
}
