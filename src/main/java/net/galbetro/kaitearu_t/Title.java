/*
 * Builds the title screen: it loads the layout, wraps its three buttons, starts the title BGM, and
 * sets the default BGM volume from the saved sound setting. The endings button is enabled when any
 * stored endings page passes U.ar. Button events lead to the game unit, the endings unit, or a
 * dialog that opens an external site and exits the app.
 */
package net.galbetro.kaitearu_t;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

///////////////////////////////////////////////////////
////
////     *** Title ***
////
///////////////////////////////////////////////////////

public class Title extends CUnit {

	CButton mBtPlay;
	CButton mBtEndings;
	CButton mBtMore;
	CSoundBGM mBGM;

	public Title(){
		app.setContentView(R.layout.title);
		mBtPlay = new CButton(R.id.BtPlay);
		mBtEndings = new CButton(R.id.BtEndings);
		mBtMore = new CButton(R.id.BtMore);

		mBGM = new CSoundBGM();
		mBGM.play(Kaitearu_t.TITLE_BGM);
		
		SharedPreferences pref = U.getPrefs(Game.FILE_CONFIG);
		// The key is the one Game's sound button writes. A stored 0 or a missing key gives full
		// volume, and any other value mutes.
		CSoundBGM.setDefaultVolume(app, pref.getInt("CButton" + R.id.bt_sound, 0)==0 ? 1.0f : 0.0f);


		//***** Endings *のEnable制御
		final SharedPreferences prefEndings = U.getPrefs(Milestone.FILE_ENDINGS);

		final String[] pageEndings = U.getStringArray(prefEndings, "pageEndings");
		// The loop only ever enables the button and never disables it, so one passing entry is
		// enough.
		for (int i = 0; i < pageEndings.length; i++) {
			if (U.ar(pageEndings[i])) {
				button(mBtEndings).setEnabled(true);
			}
		}
	}

	/**
	 * All setup happens in the constructor, so this has nothing to do.
	 */
	@Override
	public void init(){
	}

	@Override
	public void dealloc(){
		super.dealloc();
	}

	@Override
	public void event(int kind, Object obj){
		switch (kind) {
			// A button event: obj goes through cbutton.
			case EV_CBUTTON:
				// Any other button id falls through without an action.
				switch(cbutton(obj).id()){
	
				case R.id.BtPlay:
					app.changeUnit(Game.class, 0);
					break;
	
				case R.id.BtEndings:
					app.changeUnit(Endings.class);
					break;

				//***** More...ボタン処理
				case R.id.BtMore:

					// On "yes" it opens the site and then exits the app. On "no" it does nothing.
					// Because it is cancelable, it can also be dismissed without a choice.
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(app);
					alertDialogBuilder.setMessage("外部サイトに移行しますか？");
					alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							U.launchWWW("http://www.studio.example/m");
							app.exit();
						}
					});
					alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){}
					});
					alertDialogBuilder.setCancelable(true);
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					break;
				}
				break;
		}
	}
};
