/*
 * Shows tagged story text a few characters per frame: add() appends to a char buffer, and main()
 * runs each frame to count down waits and fades before calling update(). update() reads from cr,
 * lays out plain characters through put() and hands each <...> tag to tag(). Waits are bits in
 * mState.waitState; while any bit is set nothing more is shown. The bits are cleared by frame
 * counts in main(), by touches through eventTouchUp() and doTouch(), or by eventWipeEnd() from the
 * image part. Lines that scroll off the top or are cleared with logging go to mBackLog, which
 * draw() shows instead of the text while bit 0x20 is set.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.HashMap;

/*
 * タグ付きテキストの表示VP
 * add()で積んだ文字をmain()毎にupdate()で少しずつ表示し、<タグ>はその位置で処理する。
 * 知らないタグはtagUserCommand()に渡す。
 * タップでクリック待ちを解除、ダブルタップでバックログ表示。
 */
public class CTextVP extends CViewPartsText implements CImageVPListener, CImageButtonVPListener {
	static final int DEBUG = 0;		//1:debug

	static final int AUTO_WAIT_MS = 2000;	// autoモードでクリック待ちが自動で進むまでの時間
	static final int WIPE_MS = 1000;		// <image file,efct>のクロスフェード時間

	/**
	 * Shared wait bits, attributes, font size and colour; the tag handlers write it and main(),
	 * update() and draw() read it.
	 */
	tState mState = new tState();
	/**
	 * main() passes this to update() as the per-frame character budget; tags never count against
	 * it.
	 */
	int CTXT_UPDATE_COUNT = 1;				// 1フレームに表示する文字数
	int mDefaultFontSize = DFLT_FONT_SIZE;

	// 文字バッファ: add()はcwへ書き、表示はcrから読む
	char[] mBuf = new char[256];
	/**
	 * cr never passes cw; once update() has used up the buffer with no wait pending, both go back
	 * to 0, so the array only grows while text is queued behind a wait.
	 */
	int cw, cr;

	CSoundBGM[] mTagBGM = new CSoundBGM[2];	// 0:BGM 1:効果音
	/**
	 * Numbers set by <val name,value>, kept for the rest of the story.
	 */
	HashMap<String, Integer> mTagValDic = new HashMap<String, Integer>();
	/**
	 * Characters shown by <cset>, keyed by name; each entry holds the image part it made, which
	 * <cclr> or a later <cset> with the same name deallocates.
	 */
	HashMap<String, TagCSetInfo> mTagCharDic = new HashMap<String, TagCSetInfo>();
	/**
	 * Area that <image> draws into and that <cset> positions against; setTagImageVP() must run
	 * before either tag is read.
	 */
	CImageVP mTagImageVP;

	// 表示中の1文字
	static final class TChar {
		char c; int x, y, argb, size;
		TChar(char cc, int xx, int yy, int col, int sz) {c = cc; x = xx; y = yy; argb = col; size = sz;}
	}
	/**
	 * Kept in the order placed, so each line's characters sit together with rising y; popLine()
	 * depends on that order.
	 */
	UArrayList<TChar> mChars = new UArrayList<TChar>();
	/**
	 * Oldest line first.
	 */
	UArrayList<String> mBackLog = new UArrayList<String>();
	/**
	 * Cursor for the next character; mLineH is the tallest font height on the current line so far
	 * and is 0 at a line start.
	 */
	int mCurX, mCurY, mLineH, mLineSpace;
	/**
	 * mSkip asks the next update() to run on to the next wait; mTouchMoved tells a backlog drag
	 * from a tap.
	 */
	boolean mSkip, mAutoMode, mClrLog, mTouchMoved;
	/**
	 * mAutoCount and mClrAlpha count down per frame; mLogOfs is the backlog drag offset in pixels,
	 * and mLogOfsDown and mTouchY hold it and the y at touch-down.
	 */
	int mAutoCount, mClrAlpha = 255, mLogOfs, mLogOfsDown, mTouchY;

	//------------------------------------
	//constructor
	public CTextVP() {}
	public CTextVP(CView v) {
		super(v);
	}
	public CTextVP(CView v, int x, int y, int w, int h) {
		super(v, x, y, w, h);
	}

	boolean debug(int level) {
		return DEBUG >= level;
	}

	//------------------------------------
	// buffer
	void add(char c) {
		// Doubles the capacity when full, e.g. 256 to 512 when the 257th char is queued.
		if (cw >= mBuf.length) {mBuf = Arrays.copyOf(mBuf, cw * 2);}
		mBuf[cw++] = c;
	}
	void add(String s) {
		for (int i = 0; i < s.length(); i++) {add(s.charAt(i));}
	}
	int cbufferedSize() {
		return cw - cr;
	}
	void setLineSpace(int px) {
		mLineSpace = px;
	}
	void setTagImageVP(CImageVP vp) {
		mTagImageVP = vp;
		vp.addCImageVPEvent(this);
	}
	void tagTouchSetAutoMode(boolean yes) {
		mAutoMode = yes;
	}

	//------------------------------------
	@Override
	protected void main() {
		// Bit 0x02 (<wa>) counts mState.wa down one per frame and is cleared when it reaches 0.
		if ((mState.waitState & 0x02) != 0 && --mState.wa <= 0) {
			mState.waitState &= ~0x02;
		}
		// auto: バックログ表示中などクリック待ち以外の待ちがある間は進めない
		if (mState.waitState == 0x01 && mAutoMode && --mAutoCount <= 0) {
			mState.waitState &= ~0x01;
		}
		// A fading <clr> lowers the alpha by tagFd a frame; with the default 32, 255 reaches -1 on
		// the 8th frame, when the text is cleared and the bit dropped.
		if ((mState.waitState & 0x100) != 0) {
			mClrAlpha -= mState.tagFd;
			if (mClrAlpha <= 0) {
				clearText(mClrLog);
				mState.waitState &= ~0x100;
			}
		}
		// Runs every frame even while waiting; update() then shows nothing.
		update(CTXT_UPDATE_COUNT);
	}

	/**
	 * ct文字まで表示を進める(attr 0x04かタップ後は次の待ちまで全部)。タグは文字数に数えない。
	 * @return バッファを使い切り、待ちも無いときtrue
	 */
	public boolean update(int ct) {
		// all lifts the ct limit for this call; mSkip is used up here, so a tap skips only as far
		// as the next wait.
		boolean all = mSkip || (mState.attr & 0x04) != 0;
		mSkip = false;
		// A tag that sets a wait bit ends the loop right after it, leaving the text behind it
		// queued.
		while (mState.waitState == 0 && cr < cw) {
			char c = mBuf[cr];
			if (c == '<' && (cr + 1 >= cw || mBuf[cr + 1] != '<')) {
				// タグは'>'まで。'…'の中の'>'(条件 'x >= 3' など)は含む
				int end = cr + 1;
				boolean quote = NO;
				// Without a closing '>' the tag runs to the end of the buffer.
				while (end < cw && (quote || mBuf[end] != '>')) {
					if (mBuf[end] == '\'') {quote = !quote;}
					end++;
				}
				String tag = new String(mBuf, cr + 1, end - cr - 1);
				// crをタグの後ろへ進めてから処理する(タグ内のpos()はタグの次を指す)
				cr = Math.min(end + 1, cw);
				tag(tag);
			} else {
				// ct-- lets ct characters through: with ct 1 the first passes and the second
				// breaks.
				if (!all && ct-- <= 0) {break;}
				// "<<"は文字の'<'
				cr += (c == '<') ? 2 : 1;
				put(c);
			}
		}
		// Text still queued or a wait pending: the indices stay so later add() calls append
		// behind.
		if (cr < cw || mState.waitState != 0) {return false;}
		// Rewinding here lets the buffer be reused from index 0.
		cw = cr = 0;
		return true;
	}

	private void tag(String s) {
		// A leading '/' marks an end tag, which only tagUserCommand() sees, with start false.
		boolean start = !s.startsWith("/");
		if (!start) {s = s.substring(1);}
		int sp = s.indexOf(' ');
		String name = (sp < 0 ? s : s.substring(0, sp)).toLowerCase();
		// Arguments split on commas, keeping empty trailing ones: "c 255,0," gives {"255","0",""};
		// a tag without a space has none.
		String[] arg = (sp < 0) ? new String[0] : s.substring(sp + 1).split(",", -1);
		if (!start) {
			tagUserCommand(false, name, arg);
		} else if (name.equals("@")) {
			// Sets the click wait and arms the auto-mode countdown in frames.
			mAutoCount = U.INTms2FPS(mV.FPS, AUTO_WAIT_MS);
			mState.waitState |= 0x01;
		} else if (name.equals("wa")) {
			// The delay in ms becomes the frame count that main() counts down.
			mState.wa = U.INTms2FPS(mV.FPS, U.atoi(arg[0]));
			mState.waitState |= 0x02;
		} else if (name.equals("c")) {
			tagC(Color.rgb(U.atoi(arg[0]), U.atoi(arg[1]), U.atoi(arg[2])));
		} else if (name.equals("size")) {
			tagSize(U.atoi(arg[0]));
		} else if (name.equals("image")) {
			tagImage(arg[0], arg.length > 1 ? U.atoi(arg[1]) : 0);
		} else if (name.equals("clr")) {
			// Without an argument the kind comes from mState.tagClrKind; the cleared lines always
			// go to the backlog.
			tagClr(arg.length > 0 ? U.atoi(arg[0]) : mState.tagClrKind, true);
		} else if (name.equals("cset")) {
			tagCSet(arg[0], arg[1], arg[2].charAt(0), arg[3].charAt(0));
		} else if (name.equals("cclr")) {
			tagCClr(arg[0]);
		} else if (name.equals("playbgm")) {
			// With no arguments this passes an empty file on channel 0.
			tagPlayBGM(arg.length > 0 ? arg[0] : "", arg.length > 1 ? U.atoi(arg[1]) : 0);
		} else if (name.equals("val")) {
			// A value with a leading + or - is added to the stored one when the name already
			// exists; otherwise it replaces it.
			int v = U.atoi(arg[1]);
			char sign = arg[1].length() > 0 ? arg[1].charAt(0) : ' ';
			if ((sign == '+' || sign == '-') && mTagValDic.containsKey(arg[0])) {v += mTagValDic.get(arg[0]);}
			mTagValDic.put(arg[0], v);
		} else if (!tagUserCommand(true, name, arg)) {
			warn("CTextVP: unknown tag <" + s + ">");
		}
	}

	// override: 拡張タグ。処理したらtrue
	boolean tagUserCommand(boolean start, String name, String[] arg) {
		return NO;
	}

	//------------------------------------
	// 文字を置く。幅を越えたら折り返し、下にはみ出す行は上へ送ってバックログへ
	private void put(char c) {
		// A newline moves down by the current line's tallest font, or the current size when the
		// line is empty, plus mLineSpace.
		if (c == '\n') {
			mCurX = 0;
			mCurY += (mLineH > 0 ? mLineH : fontHeight(mState.size)) + mLineSpace;
			mLineH = 0;
			return;
		}
		// The size is switched first so charWidth() and fontHeight() measure in the tag's size.
		if (mState.size != mFontSize) {setFontSize(mState.size);}
		int w = charWidth(c);
		// Wraps only when the line already holds something, so a character wider than mW still
		// goes alone at x 0.
		if (mCurX > 0 && mCurX + w > mW) {put('\n');}
		// Scrolls whole lines into the backlog until the new line fits in mH; with nothing left to
		// scroll, the character is placed even if it overflows.
		while (mCurY + fontHeight() > mH && !mChars.isEmpty()) {mBackLog.add(popLine());}
		// Colour and size are captured per character, so later <c> or <size> tags leave shown text
		// unchanged.
		mChars.add(new TChar(c, mCurX, mCurY, Color.rgb(mState.r, mState.g, mState.b), mState.size));
		mCurX += w;
		mLineH = Math.max(mLineH, fontHeight());
	}

	// 先頭の行を取り除いて残りを上に詰め、その行の文字列を返す
	private String popLine() {
		StringBuilder sb = new StringBuilder();
		// Takes every leading character with the first one's y, then lifts the rest by the gap to
		// the next line: lines at y 0, 30, 60 become 0, 30 and mCurY goes from 90 to 60. With no
		// line left the gap is measured to mCurY.
		int y = mChars.get(0).y;
		while (!mChars.isEmpty() && mChars.get(0).y == y) {sb.append(mChars.remove(0).c);}
		int dy = (mChars.isEmpty() ? mCurY : mChars.get(0).y) - y;
		for (int i = 0; i < mChars.size(); i++) {mChars.get(i).y -= dy;}
		mCurY -= dy;
		return sb.toString();
	}

	private void clearText(boolean log) {
		// Pops line by line so each reaches the backlog whole when log is true.
		while (!mChars.isEmpty()) {
			String s = popLine();
			if (log) {mBackLog.add(s);}
		}
		mCurX = mCurY = mLineH = 0;
		// Resets the fade alpha for the next <clr>.
		mClrAlpha = 255;
	}

	// 文字とバックログを記録せずに消す
	void clr() {
		clearText(NO);
		mBackLog.clear();
	}

	//------------------------------------
	@Override
	protected void draw() {
		// Backlog mode hides the story text completely.
		if ((mState.waitState & 0x20) != 0) {
			drawBackLog();
			return;
		}
		// During a clr fade the alpha follows mClrAlpha, clamped at 0 because main() can take it
		// below 0.
		int alpha = ((mState.waitState & 0x100) != 0) ? Math.max(mClrAlpha, 0) : 255;
		for (int i = 0; i < mChars.size(); i++) {
			TChar t = mChars.get(i);
			if (t.size != mFontSize) {setFontSize(t.size);}
			// Replaces the stored alpha byte with the fade alpha and keeps the RGB.
			setTextColor((t.argb & 0xffffff) | (alpha << 24));
			// attr 0x4000 draws each character through textShadow().
			if ((mState.attr & 0x4000) != 0) {
				textShadow(String.valueOf(t.c), t.x, t.y);
			} else {
				text(String.valueOf(t.c), t.x, t.y);
			}
		}
	}

	private int backLogLineHeight() {
		// Backlog lines always use the default size, so their height stays fixed for scrolling.
		return fontHeight(mDefaultFontSize) + mLineSpace;
	}

	private void drawBackLog() {
		// Darkens the view before the lines are written in white.
		cv.drawColor(0xC0000000);
		setFontSize(mDefaultFontSize);
		setTextColor(0xFFFFFFFF);
		int lh = backLogLineHeight();
		int n = mBackLog.size();
		// 最新行を下端に置き、ドラッグ量mLogOfsだけ下げて古い行を見せる
		for (int i = 0; i < n; i++) {
			// e.g. mH 320, lh 30 and 20 lines: the newest is at 290 and the oldest at -280, and
			// the largest drag offset, 280, brings the oldest to 0.
			int y = mH - (n - i) * lh + mLogOfs;
			// Lines fully outside the view are skipped.
			if (y > -lh && y < mH) {text(mBackLog.get(i), 0, y);}
		}
	}

	void setBackLogMode(boolean yes) {
		if (yes) {
			// Opening always starts at the newest lines.
			mLogOfs = 0;
			mState.waitState |= 0x20;
		} else {
			mState.waitState &= ~0x20;
		}
	}

	//------------------------------------
	// クリック待ちの解除、表示途中なら次の待ちまで一度に表示、エンディング待ちなら戻る
	void doTouch() {
		// Ending wait (0x400): the tap leaves through the current unit's eventBack().
		if ((mState.waitState & 0x400) != 0) {
			app.mUnit.eventBack();
		} else if ((mState.waitState & 0x01) != 0) {
			mState.waitState &= ~0x01;
		} else {
			// No click wait: the next update() shows everything up to the next wait.
			mSkip = YES;
		}
	}

	@Override
	protected boolean eventTouchDown(int x, int y) {
		// Keeps the start point so a move computes the drag relative to it.
		mTouchY = y;
		mLogOfsDown = mLogOfs;
		mTouchMoved = NO;
		return YES;
	}
	@Override
	protected void eventTouchMove(int x, int y) {
		if ((mState.waitState & 0x20) != 0) {
			// Moves of 10 px or less still let the release count as a tap.
			if (Math.abs(y - mTouchY) > 10) {mTouchMoved = YES;}
			// The offset stays between 0 and the amount by which the backlog is taller than the
			// view.
			int max = Math.max(0, mBackLog.size() * backLogLineHeight() - mH);
			mLogOfs = Math.min(max, Math.max(0, mLogOfsDown + y - mTouchY));
		}
	}
	@Override
	protected void eventTouchUp(int x, int y, boolean doubletap) {
		if ((mState.waitState & 0x20) != 0) {
			// A plain tap closes the backlog; a drag only scrolls it.
			if (!mTouchMoved) {setBackLogMode(NO);}
		} else if (doubletap) {
			setBackLogMode(YES);
		} else {
			doTouch();
		}
	}

	//------------------------------------
	// tags
	void tagC(int color) {
		// Only RGB is kept; put() builds an opaque colour from it.
		mState.r = Color.red(color);
		mState.g = Color.green(color);
		mState.b = Color.blue(color);
	}
	void tagSize(int size) {
		mState.size = size;
	}
	// efct 0:即時 それ以外:クロスフェードし、終わるまで待つ
	void tagImage(String file, int efct) {
		if (efct == 0) {
			mTagImageVP.setImageFit(file);
		} else {
			// Waits on bit 0x04 until eventWipeEnd() arrives from mTagImageVP, which
			// setTagImageVP() registered this view with.
			mState.waitState |= 0x04;
			mTagImageVP.setImageFit(file, CImageVP.WIPE_BLEND, WIPE_MS, 255);
		}
	}
	// kind 0:即時 1:フェードアウト
	void tagClr(int kind, boolean log) {
		if (kind == 1) {
			// Kept for main(), which clears with it when the fade ends.
			mClrLog = log;
			mClrAlpha = 255;
			mState.waitState |= 0x100;
		} else {
			// Any kind other than 1 clears at once.
			clearText(log);
		}
	}
	// キャラクター表示: 画像VPの中で x=L/C/R, y=T/C/B
	void tagCSet(String name, String file, char xpos, char ypos) {
		// Replacing a name deallocates its previous image part first.
		TagCSetInfo old = mTagCharDic.remove(name);
		if (old != null) {old.vp.dealloc();}
		Bitmap img = U.loadImage(file);
		CImageVP base = mTagImageVP;
		// L and R align to the left or right edge of the base area; any other letter goes to U.cx,
		// and likewise T, B or U.cy for y.
		int x = base.mX + (xpos == 'L' ? 0 : xpos == 'R' ? base.mW - img.getWidth() : U.cx(base.mW, img.getWidth()));
		int y = base.mY + (ypos == 'T' ? 0 : ypos == 'B' ? base.mH - img.getHeight() : U.cy(base.mH, img.getHeight()));
		CImageVP vp = new CImageVP(mV, x, y, img);
		mV.addParts(vp, 150);
		mTagCharDic.put(name, new TagCSetInfo(file, vp, xpos, ypos));
	}
	void tagCClr(String name) {
		TagCSetInfo old = mTagCharDic.remove(name);
		if (old != null) {old.vp.dealloc();}
	}
	// ch 0:BGM 1:効果音。ループ再生、空のファイル名で停止
	void tagPlayBGM(String file, int ch) {
		// Each channel's player is made on first use and then reused.
		if (mTagBGM[ch] == null) {mTagBGM[ch] = new CSoundBGM();}
		if (U.ku(file)) {
			mTagBGM[ch].stop();
		} else {
			mTagBGM[ch].play(file);
		}
	}

	//------------------------------------
	// ee::CImageVPListener
	@Override
	public void eventWipeEnd(CImageVP fromVP) {
		// Ends the wait that tagImage() set for a nonzero effect.
		mState.waitState &= ~0x04;
	}
	// ee::CImageButtonVPListener
	@Override
	public void eventClick(CImageButtonVP vp) {}
	@Override
	public void eventMoved(CImageButtonVP vp) {}
}
