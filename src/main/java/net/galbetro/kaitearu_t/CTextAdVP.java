/*
 * Runs an adventure-game script on top of CTextVP. update copies script characters into the text
 * view from mPos, and the overriding tagUserCommand handles the page, milestone, pginfo and movie
 * tags. A page start tag builds a tPage describing how the page ends: a jump, a button menu, a
 * conditional branch or an ending. The page end tag moves mPos to the chosen target located by
 * findPage. Milestone slot 0 always holds the current state, refreshed by savePoint after page
 * starts and after image, clear and character tags. Other slots are snapshots added by milestone
 * tags, and load and save move them and the ending names through SharedPreferences.
 */
package net.galbetro.kaitearu_t;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/*
 * アドベンチャー形式スクリプトのテキスト表示VP
 *・ページ分岐(<page>タグ)
 *・マイルストーン(状態保存)
 *・エンディング情報
 *・動画再生
 */
public class CTextAdVP extends CTextVP {
	/**
	 * Set by tagPageStart and cleared by purgeInstancePageTag. createMilestone and tagPageEnd read
	 * it, so it must be non-null whenever they run.
	 */
	tPage mPage;					// ページ進行タグ処理をまとめたインスタンス
	/**
	 * Slot 0 is the live current state. Other slots are copies taken at milestone tags.
	 */
	UArrayList<Milestone> mMsArry;	// マイルストーン
	/**
	 * One page name per ending slot, stored when that ending's milestone is reached. Sized by the
	 * pginfo tag.
	 */
	String[] mEndingArry;

	/**
	 * Kept so that milestones can restore the last shown image.
	 */
	String appearImage;				// スクリプト解析中に現在表示している画像

	String mScript;					// スクリプト全文
	int mLen;						// スクリプト長
	/**
	 * Index of the next script character to feed. Page jumps set it to the '<' of the target page
	 * tag.
	 */
	int mPos;						// スクリプト読み込み位置

	/**
	 * @param v 親View
	 */
	public CTextAdVP(CView v) {
		super(v);
	}
	public CTextAdVP(CView v, int x, int y, int w, int h) {
		super(v, x, y, w, h);
	}

	
	/*************************
	 * ページインスタンス破棄
	 * ***********************/
	void purgeInstancePageTag() {
		// createMilestone reads mPage, so savePoint must not run again until a page tag sets a new
		// page.
		mPage = null;
	}
	
	
	/*******************************************************
	 * 機能：スクリプトの準備
	 * 引数 text ：スクリプトデータ
	 *    loadMsIdx ：読み込むマイルストーンのインデックス
	 * *****************************************************/
	void setupScript(String text, int loadMsIdx) {
		mScript = text;
		// The length is cached here for update and findPage. load then restores the state from the
		// given milestone slot.
		mLen = mScript.length();
		// マイルストーン初期化処理
		load(loadMsIdx);
	}
	
	/*****************************************************
	 * 機能：スクリプトの位置取得
	 * *****************************************************/
	int pos() {
		// Returns mPos less cbufferedSize(), so a milestone records a position that far behind the
		// read index.
		return (mPos - cbufferedSize());
	}
	
	
	/*******************************************************
	 * 機能：描画関数
	 *******************************************************/
	@Override
	protected void draw() {
		super.draw();
	}
	
	/****************************************************
	 * 機能：ディレイ付き文字追加＆自動再生
	 * ct= 経過時間
	 * 戻値：true=未読スクリプトあり false=スクリプト終端
	 * ****************************************************/
	@Override
	public boolean update(int ct) {
		// Characters are fed only when the base update returns true. The return value below is
		// computed either way.
		if (super.update(ct)) {
			// 表示文字を追加
			int countLF = 30;	// 表示最大行数
			// countLF starts at 30, so 30 newlines pass and the 31st drives it to -1 and ends this
			// batch. After a '<@>' it is 0, so the very next newline ends the batch.
			while (mPos < mLen) {
				char c = mScript.charAt(mPos++);
				add(c);
				// タグ読み飛ばし
				if (c == '<') {
					// The character after '<' is added without the newline check, so it never
					// counts as a line break.
					c = mScript.charAt(mPos++);
					add(c);
					// auto表示用タグ読み飛ばし
					if (c == '@') {
						c = mScript.charAt(mPos++);
						add(c);
						// auto表示用タグの後は次の改行で追加を打ち切る
						if (c == '>') {
							countLF = 0;
						}
					}
				} else if (c == '\n') {
					if (--countLF < 0) {
						break;
					}
				}
			}
		}
		// True while unread script remains.
		return mPos < mLen;
	}

	/**************************************************************
	 * 機能 : スクリプト内でnameで指定されたPageのタグ＜Page〜＞の位置を返す
	 * 引数：name
	 * 戻値：searchから見つかったタグの位置。無い場合は0
	 * *************************************************************/
	int findPage(String name) {
		// Looks for '<' followed by "page " (case-insensitive) and then the exact name plus a
		// comma. Example: in "ab<page intro,A,main>", findPage("intro") checks "age " at 4 to 8
		// and "intro," at 8 to 14, and returns 2.
		int idx = 0;
		// The trailing comma stops "intro" from matching a page named "introduction".
		name = name + ',';
		do {
			idx = mScript.indexOf('<', idx);
			if (idx == -1) return 0;
			char c = mScript.charAt(idx + 1);
			if ((c == 'p' || c == 'P')
					&& mScript.substring(idx + 2, idx + 6).toLowerCase().equals("age ")) {
				if (mScript.substring(idx + 6, idx + 6 + name.length()).equals(name)) {
					return idx;
				}
				idx += 6;
			}
			// Resumes after the next '>', so text inside a tag is not scanned again for '<'.
			idx = mScript.indexOf('>', idx + 1);
		} while (idx < mLen);
		// Not found returns 0, the script start, which is the same value as a page tag at index 0.
		return 0;
	}

	/**************************************************************
	 * 機能 : mMsArryにＭＳを追加する。
	 *        Bookmark以外は同種・同位置のＭＳがあれば置き換える。
	 * 引数 : Milestone
	 * 戻値 : なし
	 * *************************************************************/
	void addMilestone (Milestone ms) {
		int idx = -1;
		// Bookmarks are always appended, so every bookmark is kept.
		if (ms.kind != Milestone.CTXTADV_MS_K_BOOKMARK) {	// Bookmark以外
			for (int i = 0 ; i < mMsArry.size() ; i++) {
				Milestone obj = mMsArry.get(i);
				// The same kind at the same script position counts as the same milestone and
				// replaces the older entry.
				if (obj.kind == ms.kind && obj.pos == ms.pos) {
					idx = i;
					break;
				}
			}
		}
		if (idx == -1) {
			mMsArry.add(ms);
		} else {
			mMsArry.set(idx, ms);
		}
	}

	/**************************************************************
	 * 機能 : マイルストーン作成
	 * ***********************************************************/
	Milestone createMilestone(int kind) {
		Milestone ms = new Milestone();
		ms.kind = kind;
		ms.pos = pos();
		ms.pageTagArry = mPage.tagArry;
		// Only looping files are recorded, via playingLoopedFile, so finite sounds are not
		// restored. load replays index 0 as BGM and index 1 as sound.
		ms.playingBGM = mTagBGM[0] == null ? null : mTagBGM[0].playingLoopedFile();
		ms.playingSound = mTagBGM[1] == null ? null : mTagBGM[1].playingLoopedFile();
		ms.appearImage = appearImage;
		ms.fontSize = mState.size;
		ms.fontColor = Color.rgb(mState.r, mState.g, mState.b);
		// dicはクローン作成
		ms.valDic = (HashMap)mTagValDic.clone();
		ms.charDic = (HashMap)mTagCharDic.clone();
		return ms;
	}
	
	/**************************************************************
	 * 機能 : マイルストーンから状態を復元する
	 * 引数 : マイルストーンインデックス値
	 * 戻値 : true:セーブデータあり false:セーブデータなし、またはインデックス範囲外
	 * *************************************************************/
	boolean load(int idx) {
		boolean exist = true;
		mEndingArry = U.getStringArray(U.getPrefs(Milestone.FILE_ENDINGS), "pageEndings");
		mMsArry = Milestone.loadAll();
		// With no saved data, a default entry becomes slot 0 and the method returns false even
		// though the state is then restored from it.
		if (mMsArry.size() == 0) {
			// セーブデータが存在しない場合は初期値をセット
			Milestone ms = new Milestone();
			ms.pos = 0;
			ms.pageTagArry = new String[0];
			ms.playingSound = null;
			ms.playingBGM = null;
			ms.appearImage = null;
			ms.fontSize = mDefaultFontSize;
			ms.fontColor = 0xFFFFFFFF;
			ms.valDic = new HashMap<String, Integer>();
			ms.charDic = new HashMap<String, TagCSetInfo>();
			mMsArry.add(ms);
			exist = false;
		}
		// An index past the list returns false without restoring anything, but mEndingArry and
		// mMsArry have already been replaced.
		if (mMsArry.size() > idx) {
			Milestone ms = mMsArry.get(idx);
			// 配列０は現在状態の保存用なので、ロードしたＭＳは複製して配列０に置く
			if (idx != 0) {
				// Copied so the stored snapshot at idx stays unchanged while slot 0 keeps being
				// overwritten.
				ms = ms.createCopy();
				mMsArry.set(0, ms);
			}
			if (ms.pageTagArry.length > 0) {
				String[] arg = ms.pageTagArry;
				// Called with false so the page restore does not overwrite slot 0 through
				// savePoint.
				tagPageStart(arg, false);
				// 保存した位置がPageタグより前なら補正する
				int chkPos = findPage(arg[0]);
				if (ms.pos < chkPos) {
					ms.pos = chkPos;
					err("wrong pos!!");
				}
			} else {
				warn("No <Page> tag!!");
			}
			mPos = ms.pos;
			// Cloned so the variables changed from here on do not alter the milestone's map.
			mTagValDic = (HashMap)ms.valDic.clone();
			// キャラクター表示を復元
			HashMap<String, TagCSetInfo> hm = ms.charDic;
			Iterator<String> it = hm.keySet().iterator();
			while (it.hasNext()) {
				String k = it.next();
				TagCSetInfo ci = hm.get(k);
				// The super versions are used so that this class's overrides do not call savePoint
				// for each item in the middle of the restore.
				super.tagCSet(k, ci.file, ci.xpos, ci.ypos);
			}
			// 保存していたBGM・効果音・画像を復元
			if (U.ar(ms.playingBGM)) {
				super.tagPlayBGM(ms.playingBGM, 0);
			}
			if (U.ar(ms.playingSound)) {
				super.tagPlayBGM(ms.playingSound, 1);
			}
			if (U.ar(ms.appearImage)) {
				appearImage = ms.appearImage;
				super.tagImage(appearImage, 0);
			}
			super.tagSize(ms.fontSize);
			super.tagC(ms.fontColor);
		} else {
			// 第１引数がマイルストーン範囲外
			return false;
		}
		return exist;
	}

	/**************************************************************
	 * 機能 : マイルストーンとエンディング情報を保存する
	 * 引数 : なし
	 * 戻値 : なし
	 * *************************************************************/
	void save() {
		// The endings file is cleared and then rewritten, so keys from an earlier array do not
		// linger. commit writes synchronously.
		Milestone.saveAll(mMsArry);
		SharedPreferences pref = U.getPrefs(Milestone.FILE_ENDINGS);
		SharedPreferences.Editor e = pref.edit();
		e.clear();
		U.putArray(e, "pageEndings", mEndingArry);
		e.commit();
	}
	
	/**************************************************************
	 * 機能 : マイルストーンの更新
	 * 引数 : なし
	 * 戻値 : なし
	 * *************************************************************/
	void savePoint() {
		// 現在状態で配列０番のマイルストーンを上書き
		Milestone ms = createMilestone(0);
		// Only slot 0 is refreshed here. Other slots change only through tagMilestone.
		mMsArry.set(0, ms);
		if (debug(1)) {
			dp("savePoint " + ms.pageName() + "(" + ms.pos + ")");
		}
	}

	/**************************************************************
	 * 機能 : ワイプ終了時の処理（選択されたメニューボタンならリンク先へ移動）
	 * 引数 : fromVP = 送信元VP
	 * 戻値 : なし
	 * *************************************************************/
	@Override
	public void eventWipeEnd(CImageVP fromVP) {
		// Only menu buttons are handled here. Any other wipe goes to the base class.
		if (fromVP.name().equals("AdvButton")) {
			fromVP.delCImageVPEvent();
			// ボタン選択待ち状態を解除
			mState.waitState &= ~0x80;
			mV.delParts("AdvButton");
			// The button's value is its menu index set in tagPageEnd. linkName turns it into the
			// target page name.
			mPos = findPage(mPage.linkName(fromVP.value()));
			cw = 0;
			cr = 0;
			// The page is finished. The next page tag creates a new one.
			purgeInstancePageTag();
		} else {
			super.eventWipeEnd(fromVP);
		}
	}

	/**************************************************************
	 * 機能 : メニュー選択表示でボタンがクリックされた時の処理
	 * 引数 : fromVP = 送信元VP(CImageButtonVP)
	 * 戻値 : なし
	 * *************************************************************/
	@Override
	public void eventClick(CImageButtonVP fromVP) {
		if (fromVP.name().equals("AdvButton")) {
			int					delayms;
			CImageButtonVP		vp;
			delayms = 0;
			mV.findPartsStart("AdvButton");
			while ((vp = (CImageButtonVP)mV.nextParts()) != null) {
				if (vp == fromVP) {
					// The chosen button registers this object as listener, so the end of its wipe
					// reaches eventWipeEnd.
					vp.addCImageVPEvent(this);
					vp.setColor(0, CImageVP.WIPE_BLEND, 30*60, 0xFF);
					vp.setTextFadeSyncImage(3);
				} else {
					// Each other button slides to y -80 over 200 ms, starting 200, 400, ... ms
					// later, one after another.
					delayms += 200;
					vp.move(20, -80, 200, delayms);
				}
			}
		} else {
			super.eventClick(fromVP);
		}
	}

	/**************************************************************
	 * 機能 : vpの移動が終わった時のイベント
	 * 引数 : vp = 送信元VP(CImageButtonVP)
	 * *************************************************************/
	@Override
	public void eventMoved(CImageButtonVP vp) {
	}

	/**************************************************************
	 * 機能 : 実機のセーブデータをすべて破棄する
	 * 引数 : なし
	 * *************************************************************/
	static void prefsAllClear() {
		// Clears both the endings and the bookmarks preference files, each committed
		// synchronously.
		SharedPreferences pref = U.getPrefs(Milestone.FILE_ENDINGS);
		SharedPreferences.Editor e = pref.edit();
		e.clear();
		e.commit();
		e = U.getPrefs(Milestone.FILE_BOOKMARKS).edit();
		e.clear();
		e.commit();
	}

	/*****************************************************************
	 * 機能 : ＴｅｘｔＡｄＶＰ内の拡張タグ処理
	 * 引数 : start = 開始タグ/終了タグ(t=開始、f=終了)
	 * 		  name = タグの名称(全て小文字で比較)
	 *       arg = パラメータ
	 * 戻値 : true = 処理済み / false = まだ未処理
	 ****************************************************************/
	@Override
	boolean tagUserCommand(boolean start, String name, String[]arg) {
		boolean handled;
		// Unknown names return false so the caller can handle them.
		if (name.equals("page")) {
			if (start) {
				tagPageStart(arg, true);
			} else {
				tagPageEnd();
			}
			handled = true;
		} else if (name.equals("milestone")) {
			tagMilestone(arg); 
			handled = true;
		} else if (name.equals("pginfo")) {
			tagPgInfo(arg);
			handled = true;
		} else if (name.equals("movie")) {
			// Only the first argument, the file, is used.
			tagMovie(arg[0]);
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}
	
	
	/**************************************************************
	 * 機能 : <Page>開始タグ処理
	 * 引数 : arg = タグのパラメータ(ページ名,リンク種別,リンク先…)
	 *        savePoint = マイルストーンを更新するか
	 * 戻値 : なし
	 * *************************************************************/
	void tagPageStart(String[]arg, boolean savePoint) {
		int									i, idx, argc;
		String								token[];
		StringTokenizer						tokenizer;

		argc = arg.length;
		// ページインスタンス作成
		mPage = new tPage();
		// ページタグの情報保存
		mPage.tagArry = arg;
		
		// リンク種別を判別
		switch (arg[1].charAt(0)) {
		// arg[0] is the page name, and the first character of arg[1] picks the link type.
		case 'A':
		case 'a':
			// 指定ページへ移動
			mPage.linkType = 0;
			mPage.toPage[0] = arg[2];
			break;
		case 'M':
		case 'm':
			// ページに表示ボタンをつけて、選択したページに飛ばす
			mPage.linkType = 2;
			// Every argument from index 2 on becomes a menu target, in order.
			for (i = 2 ; i < argc ; i++) {
				mPage.toPage[i-2] = arg[i];
			}
			break;
		case 'E':
		case 'e':
			// エンディングとして処理
			mPage.linkType = 1;
			break;
		default:
			// 条件分岐で行く先が変わる
			mPage.linkType = 3;
			// Arguments come in pairs of target and condition. Example: {"p1","X","p2","'flag >=
			// 3'","p3","'NONE'"} gives toPage p2 with flag, op 4 and value 3, then p3 with op 0.
			for (i = 2, idx = 0 ; i < argc ; idx++) {
				mPage.toPage[idx] = arg[i++];
				// 'NONE' = 条件無し
				if (arg[i].toUpperCase().equals("'NONE'")) {
					mPage.cond[idx] = 0;
				} else {
					// 条件部分をスクリプトから切り出し
					token = new String[10];
					// Splitting on spaces and single quotes turns "'flag >= 3'" into flag, >= and
					// 3.
					tokenizer = new StringTokenizer(arg[i], " '");
					for (int token_count = 0 ; tokenizer.hasMoreTokens() ; ) {
						token[token_count++] = tokenizer.nextToken();
					}
					// 条件部分を設定(変数名 演算子 値)
					mPage.condName[idx] = token[0];
					mPage.condVal[idx] = U.atoi(token[2]);
					if (token[1].equals("==")) {
						mPage.cond[idx] = 1;
					} else if (token[1].equals("!=")) {
						mPage.cond[idx] = 2;
					} else if (token[1].equals("<=")) {
						mPage.cond[idx] = 3;
					} else if (token[1].equals(">=")) {
						mPage.cond[idx] = 4;
					} else if (token[1].equals("<")) {
						mPage.cond[idx] = 5;
					} else if (token[1].equals(">")) {
						mPage.cond[idx] = 6;
					}
				}
				// Steps past the condition to the next target.
				i++;
			}
			break;
		}
		// マイルストーン更新
		if (savePoint)
			savePoint();
	}

	/**************************************************************
	 * 機能 : <Page>終了タグ処理（リンク種別に応じて次ページへ）
	 * 引数 : なし
	 * 戻値 : なし
	 * *************************************************************/
	void tagPageEnd() {
		int i;
		if (mPage.linkType == 0) {
			mPos = findPage(mPage.toPage[0]);
			cw = 0;
			cr = 0;
		} else if (mPage.linkType == 2) {
			// メニュー選択ボタンを表示
			Bitmap imgBtnNormal = U.loadImage(R.drawable.bt_0long);
			Bitmap imgBtnHilight = U.loadImage(R.drawable.bt_1long);
			// Each slot is the button height plus a 5 px gap.
			int BH = imgBtnNormal.getHeight();
			int BHM = BH + 5;

			mState.waitState |= 0x80;	// ボタン選択待ち状態へ

			// リンク先の数を数える
			for (i = 0 ; i < tPage.CTXT_PAGE_MENU_MAX ; i++) {
				if (mPage.toPage[i] == null) {
					break;
				}
			}
			int n = i;
			// Centres the block. Example: a view height of 480, BH 60 and n 3 give (480 - 195) / 2
			// = 142, so the buttons land at 142, 207 and 272.
			int y = (mV.height() - BHM * n) / 2;	// Y位置調整
			
			for (i = 0 ; i < n ; i++) {
				String menuStr = mPage.linkMenuStr(i);
				// Each button starts just above the view at -BH and slides to its y over 200 ms,
				// delayed by i * 200 ms.
				CImageButtonVP bt = new CImageButtonVP(mV, this, 20, -BH, imgBtnNormal, imgBtnHilight, menuStr);
				mV.addParts(bt, LV_FRONT);
				bt.setName("AdvButton");
				bt.setValue(i);
				bt.setMargin(10);
				bt.move(20, y, 200, i * 200);
				y += BHM;
			}
			// Returns before tagClr and the purge, because eventWipeEnd still needs
			// mPage.linkName.
			return;
		} else if (mPage.linkType == 3) {
			boolean match;
			match = false;
			// 条件に一致するリンク先を探す
			for (i = 0 ; i < tPage.CTXT_PAGE_MENU_MAX ; i++) {
				if (mPage.toPage[i] != null) {
					// A condition of 0 needs no variable. Any other condition needs its variable
					// to exist, or that target is skipped with an error.
					if (mPage.cond[i] == 0 || mTagValDic.containsKey(mPage.condName[i])) {
						int val = (mPage.cond[i] == 0) ? 0 : mTagValDic.get(mPage.condName[i]);
						switch (mPage.cond[i]) {
						case 0:
							// チェック無しの場合は必ず一致
							match = true;
							break;
						case 1:
							if (val == mPage.condVal[i]) {
								match = true;
							}
							break;
						case 2:
							if (val != mPage.condVal[i]) {
								match = true;
							}
							break;
						case 3:
							if (val <= mPage.condVal[i]) {
								match = true;
							}
							break;
						case 4:
							if (val >= mPage.condVal[i]) {
								match = true;
							}
							break;
						case 5:
							if (val < mPage.condVal[i]) {
								match = true;
							}
							break;
						case 6:
							if (val > mPage.condVal[i]) {
								match = true;
							}
							break;
						default:
							break;
						}
						if (match)
							break;
					} else {
						err("tagPageEnd(value name:" + mPage.condName[i]
								+ ") not found in dic.");
					}
				} else {
					match = false;
					break;
				}
			}
			// With no match, the first target is used.
			if (!match) {
				// 一致する条件が無い場合は先頭のリンク先へ
				err("tagPageEnd: Condition not match!");
				i = 0;
			}
			mPos = findPage(mPage.toPage[i]);
			cw = 0;
			cr = 0;
		} else if (mPage.linkType == 1) {
			// エンディング待ち状態へ
			mState.waitState |= 0x400;
			return;
		}
		// The tagClr override calls savePoint, which reads mPage, so it must run before the purge.
		tagClr(0, true);
		purgeInstancePageTag();
	}

	/**************************************************************
	 * 機能 : <Milestone>タグ処理
	 * 引数 : arg = 種別(B:Bookmark M:Menu E:Ending 1)
	 * 戻値 : なし
	 * *************************************************************/
	void tagMilestone(String[]arg) {
		// Missing or unrecognized kinds stay normal.
		int kind = Milestone.CTXTADV_MS_K_NORMAL;
		if (arg.length > 0) {
			switch (arg[0].charAt(0)) {
			case 'B': case 'b':
				kind = Milestone.CTXTADV_MS_K_BOOKMARK;
				break;
			case 'M': case 'm':
				kind = Milestone.CTXTADV_MS_K_SELECTION;
				break;
			case 'E': case 'e':
			kind = Milestone.CTXTADV_MS_K_ENDING;
				break;
			case '1':
				kind = Milestone.CTXTADV_MS_K_BEGINNING;
				break;
			}
			
		}
		// Copies slot 0, the state as of the last savePoint, rather than taking a fresh snapshot.
		Milestone ms = mMsArry.get(0).createCopy();
		ms.kind = kind;
		if (kind == Milestone.CTXTADV_MS_K_NORMAL) {
			if (debug(1)) {
				dp("<Milestone" + ">");
			}
		} else if (kind == Milestone.CTXTADV_MS_K_BOOKMARK) {
			if (debug(1)) {
				dp("<Milestone Bookmark:" + ms.pos + ">");
			}
		} else if (kind == Milestone.CTXTADV_MS_K_SELECTION) {
			if (debug(1)) {
				dp("<Milestone Menu:" + ms.pos + ">");
			}
		}else if (kind == Milestone.CTXTADV_MS_K_ENDING) {
			// arg[1] is the ending index into mEndingArry, and the current page name is stored
			// there.
			int endIdx = U.atoi(arg[1]);
			mEndingArry[endIdx] = mPage.name();
			if (debug(1)) {
				dp("<Milestone Ending," + endIdx + ">(" + ms.pos + ")");
			}
		}
		addMilestone(ms);
	}
	
	/**************************************************************
	 * 機能 : <PgInfo>タグ処理（エンディング数の設定）
	 * 引数 : arg = パラメータ(arg[1]:エンディング数)
	 * 戻値 : なし
	 * *************************************************************/
	void tagPgInfo(String[]arg) {
		int endings = U.atoi(arg[1]);
		// Replaces the array, so any names loaded in load are dropped and every ending starts as
		// an empty string.
		mEndingArry = new String[endings];
        for (int i = 0 ; i < endings ; i++) {
        	mEndingArry[i] = "";
        }
	}

	/**************************************************************
	 * 機能 : 画像表示タグ処理後にマイルストーンを更新
	 * 引数 : file = 画像ファイル, efct = 効果
	 * 戻値 : なし
	 * *************************************************************/
	@Override
	void tagImage(String file, int efct) {
		super.tagImage(file, efct);
		// Recorded after the base call, so the snapshot taken next includes the new image.
		appearImage = file;
		// 変化した可能性の有る状態
		savePoint();
	}

	/**************************************************************
	 * 機能 : 各タグ処理後にマイルストーンを更新
	 * *************************************************************/
	@Override
	void tagClr(int kind, boolean log) {
		super.tagClr(kind, log);
		// 変化した可能性の有る状態
		savePoint();
	}
	@Override
	void tagCClr(String charName) {
		super.tagCClr(charName);
		// 変化した可能性の有る状態
		savePoint();
	}
	@Override
	void tagCSet(String charName, String file, char xpos, char ypos) {
		super.tagCSet(charName, file, xpos, ypos);
		// 変化した可能性の有る状態
		savePoint();
	}
	
	/**************************************************************
	 * 機能 : 動画再生ユニットへ切り替える
	 * 引数 : file = 動画ファイル
	 * 戻値 : なし
	 * *************************************************************/
	void tagMovie(String file) {
		// Hands control to the PlayMovie unit with the file name.
		app.changeUnit(PlayMovie.class, file);
	}
}
