/*
 * Runs the script-driven story screen. The constructor loads the script, builds the buttons and
 * restores their states from the "config" preferences. init then creates a background part fitted
 * to 640x480 and a text part named "AdVP" inside it, and replays each setting button through event
 * so the restored states reach the text part. Every handler looks up "AdVP" by name, so init must
 * run first; dealloc saves the settings and the text part's state.
 */
package net.galbetro.kaitearu_t;

import android.content.SharedPreferences;

public class Game extends CUnit {

	GameV mGameV;
	
	int mLoadMsIdx;
	String mScriptText;
	
	static final String FILE_CONFIG = "config";

	CButton btSio, btSiop, btSpeed, btAuto, btSound;
	
	public Game() {
		initGame(0);
	}

	public Game(int loadMsIdx) {
		initGame(loadMsIdx);
	}

	private void initGame(int loadMsIdx) {
		mLoadMsIdx = loadMsIdx;
		mScriptText = U.loadText("script", "SJIS");
		
		app.setContentView(R.layout.game);

		btSio = new CButton(R.id.bt_sio);
		btSiop = new CButton(R.id.bt_siop);
		btSound = new CButton(R.id.bt_sound).setImages(new int[]{R.drawable.bt_soundon, R.drawable.bt_soundoff});
        btAuto = new CButton(R.id.bt_auto).setImages(new int[]{R.drawable.bt_manual, R.drawable.bt_auto});
        btSpeed = new CButton(R.id.bt_speed).setImages(new int[]{R.drawable.bt_tx0, R.drawable.bt_tx1, R.drawable.bt_tx2});
        loadConfig();

        mGameV = (GameV)view(R.id.GameV);
	}

	public void init() {
		
		U.ResultCrop rslt = U.crop(mGameV.width(), mGameV.height(), 640.0f, 480.0f);
		CImageVP imgVP = new CImageVP(mGameV, rslt.x, rslt.y, rslt.w, rslt.h);
		mGameV.addParts(imgVP, CViewParts.LV_BACK);
		imgVP.setImage(U.colorImage(imgVP.width(), imgVP.height(), 0));

		// The text area is inset SP2(10) horizontally and SP2(15) vertically, so it is SP2(20)
		// narrower and SP2(30) shorter than the background.
		CTextAdVP textVP = new CTextAdVP(mGameV, 
			imgVP.mX + U.SP2(10), imgVP.mY + U.SP2(15), 
			imgVP.mW - U.SP2(20), imgVP.mH - U.SP2(30));
		textVP.setName("AdVP");
		textVP.setTagImageVP(imgVP);

		mGameV.addParts(textVP, CViewParts.LV_NORMAL);

		// Each call pushes one restored button state into the text part, so these calls must
		// follow adding that part.
		event(EV_CBUTTON, btSpeed);
		event(EV_CBUTTON, btAuto);
		event(EV_CBUTTON, btSound);

		textVP.mState.tagClrKind = 1;
		textVP.mState.attr |= 0x4000;
		textVP.mState.tagFd = 255 / U.INTms2FPS(mGameV.FPS, 400);
		textVP.mState.wa = 0;

		textVP.setupScript(mScriptText, mLoadMsIdx);
		mScriptText = null;

		CApp.addDbgVP(mGameV);
	}

	public void dealloc() {

		saveConfig();

		CTextAdVP vp = (CTextAdVP)mGameV.findParts("AdVP");
		vp.save();

		super.dealloc();
	}
	
	public void event(int kind, Object sender) {

		switch (kind) {

		case EV_CBUTTON:
			{
				CTextAdVP vp = (CTextAdVP)mGameV.findParts("AdVP");
				
				if (sender == btSio) {
					vp.save();
					app.changeUnit(Bookmarks.class);
				} else if (sender == btSiop) {
					// The overlay is added only when bit 0x100 of the wait state is clear and no
					// "Bookmark" part is showing, so repeated presses do not stack overlays.
					if ((vp.mState.waitState & 0x100) == 0 && mGameV.findParts("Bookmark") == null) {
						CImageVP imgVP = new CImageVP(mGameV, 20, 0, U.loadImage("sio"));
						imgVP.setName("Bookmark");
						imgVP.setColor(0, CImageVP.WIPE_BLEND, 2500, 255);
						imgVP.setLifeTime(1);
						mGameV.addParts(imgVP, CViewParts.LV_FRONT);
						vp.tagMilestone(new String[]{"Bookmark"});
					}
					
				} else if (sender == btSpeed) {
					int speed = btSpeed.state();
					// State 0 updates every step and sets attr bit 4; states 1 and 2 clear that
					// bit and use the state as the count, e.g. state 2 gives CTXT_UPDATE_COUNT 2.
					if (speed == 0) {
						vp.CTXT_UPDATE_COUNT = 1;
						vp.mState.attr |= 4;
					} else {
						vp.CTXT_UPDATE_COUNT = speed;
						vp.mState.attr &= ~4;
					}
				} else if (sender == btAuto) {
					vp.tagTouchSetAutoMode(btAuto.stateBool());

				} else if (sender == btSound) {
					// Image 1 of this button is the sound-off picture, so a true state sets the
					// BGM default volume to 0.
					float vol = (btSound.stateBool())? .0f: 1.0f;
					CSoundBGM.setDefaultVolume(app, vol);
				}
			}
			break;
		}
	}

	public boolean eventBack() {

		CTextAdVP vp = (CTextAdVP)mGameV.findParts("AdVP");

		// When bit 0x20 is set, Back only ends back-log mode; otherwise it leaves for the title
		// screen.
		if ((vp.mState.waitState & 0x20) != 0) {
			vp.setBackLogMode(false);
		} else {
			app.changeUnit(Title.class);
		}
		return true;
	}

	public boolean eventKey(int action, int code) {

		boolean result = false;

		if (action == android.view.KeyEvent.ACTION_DOWN) {

			switch (code) {

				case android.view.KeyEvent.KEYCODE_DPAD_CENTER: 
				case android.view.KeyEvent.KEYCODE_ENTER: 

					CTextAdVP vp = (CTextAdVP)mGameV.findParts("AdVP");
					if (vp != null) {
						vp.doTouch();
					}
					// The key counts as consumed even when no text part is found.
					result = true;
					break;
			}
		}

		return result;
	}

	public void saveConfig() {
		SharedPreferences pref  = U.getPrefs(FILE_CONFIG);
		SharedPreferences.Editor e = pref.edit();
		// Clearing first drops every other key in the config file before the three buttons write
		// theirs.
		e.clear();
		btSpeed.write(e);
		btAuto.write(e);
		btSound.write(e);
		e.commit();
	}
	
	public void loadConfig() {
		SharedPreferences pref  = U.getPrefs(FILE_CONFIG);
		// If nothing is stored, speed starts at state 1, play is manual and sound is on.
		btSpeed.read(pref, 1);
		btAuto.read(pref, false);
		btSound.read(pref, false);
	}

} /* Game.java */
