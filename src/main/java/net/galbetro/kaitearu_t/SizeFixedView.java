/*
 * Runs its body once, on the first layout pass, when the full-screen views have their sizes. It
 * hides this view, tells each view in the current unit's list that sizes are fixed, and then calls
 * the unit's init.
 */
package net.galbetro.kaitearu_t;

import android.view.View;

/**
 *	視野一杯Viewのサイズ変更の検出用View
 */
final class SizeFixedView extends View {
	CApp app;
	public SizeFixedView(CApp context){
		super(context);
		app = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		// The flag lives on the app, so a later layout of this or another such view skips the
		// body.
		if (!app.mSizeFixedViewOnLayout) {
			app.mSizeFixedViewOnLayout = true;
			
			CApp.ev("SizeFixedView#onLayout: Views size fixed.");

			//==============
			//=== 状態初期化
			//==============
			//全部クリックを拾わないようにさせる
			setFocusable(false);
			setVisibility(View.INVISIBLE);
			int len = app.mUnit.mArryCViews.size();
			for (int i=0; i<len; i++) {
				app.mUnit.mArryCViews.get(i).eventSizeFixed();
			}

			//==============
			//=== ...init
			//==============
			app.mUnit.init();
		}
	}
}
