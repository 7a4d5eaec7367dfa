/*
 * Tests feed markup to one CTextVP, step it with update(n) or with main() frames, and read back
 * the visible text, the state in mState, the tag tables and mBackLog. The anonymous subclass logs
 * each tag passed to tagUserCommand into user as name|args, with a slash before a closing tag, so
 * the hand-off from the parser can be checked.
 */
package net.galbetro.kaitearu_t;

import static org.junit.Assert.*;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** CTextVP: tags, typing, waits, wrapping and scrolling, the back log. */
public class TextEngineTest extends AppCase {
	CTextVP t;
	List<String> user = new ArrayList<>();

	@Before public void text() {
		t = new CTextVP(v, 0, 0, 200, 100) {
			@Override boolean tagUserCommand(boolean start, String name, String[] arg) {
				user.add((start ? "" : "/") + name + "|" + String.join("|", arg));
				return true;
			}
		};
		t.setTagImageVP(img);
		v.addParts(t, 200);
	}

	void frames(int n) { for (int i = 0; i < n; i++) { t.main(); } }

	@Test public void tagsAreParsedAndActed() {
		// Here << prints one <. The value n goes 3, 5, 4, so a signed value is added. m had no
		// value before and ends at -1. PAGE reaches tagUserCommand in lower case, with the quoted
		// argument kept whole.
		t.add("<c 255,0,0>A<size 30>B<<<val n,3><val n,+2><val n,-1><val m,-1><PAGE x,'a >= 1',y></page>C");
		assertTrue(t.update(100));
		assertEquals("AB<C", shown(t));
		assertEquals(Color.RED, t.mChars.get(0).argb);
		assertEquals(30, t.mChars.get(1).size);
		assertEquals(4, (int) t.mTagValDic.get("n"));
		assertEquals(-1, (int) t.mTagValDic.get("m"));
		assertEquals(List.of("page|x|'a >= 1'|y", "/page|"), user);
	}

	@Test public void charactersAndMusic() {
		// The second cset for a reuses its image part and replaces its file, and cclr removes b.
		t.add("<cset a,png0001,R,B><cset a,png0002,L,T><cset b,png0003,C,C><cclr b><playbgm mp30001><playbgm mp30002,1><playbgm ,1>");
		t.update(1);
		assertEquals(1, t.mTagCharDic.size());
		CImageVP a = t.mTagCharDic.get("a").vp;
		assertEquals("png0002", t.mTagCharDic.get("a").file);
		// The character part sits between the background image and the text, at the place set by
		// its last cset.
		assertEquals(List.of(img, a, t), v.mArryParts);
		assertEquals(0, a.mX);
		assertEquals(0, a.mY);
		assertEquals("mp30001", t.mTagBGM[0].playingLoopedFile());
		// After <playbgm ,1> nothing loops on channel 1, while channel 0 keeps mp30001.
		assertNull(t.mTagBGM[1].playingLoopedFile());
	}

	@Test public void typingSpeedAndAtOnce() {
		t.add("ABCDEF<@>GH<@>IJKL<@>");
		// update(n) reveals n characters.
		t.update(2);
		assertEquals("AB", shown(t));
		t.update(2);
		assertEquals("ABCD", shown(t));
		// With bit 4 of attr set, everything up to the next <@> appears at once and update returns
		// false. Once the bit is cleared, one character is shown per step again.
		t.mState.attr |= 4;
		assertFalse(t.update(1));
		assertEquals("ABCDEF", shown(t));
		t.doTouch();
		t.update(1);
		assertEquals("ABCDEFGH", shown(t));
		t.mState.attr &= ~4;
		t.doTouch();
		t.update(1);
		assertEquals("ABCDEFGHI", shown(t));
		t.doTouch();
		t.update(1);
		assertEquals("ABCDEFGHIJKL", shown(t));
	}

	@Test public void waits() {
		t.add("<wa 100>A<@>B<image jpg0001,1>C<image jpg0002>D");
		frames(1);
		// <wa 100> holds 0x02 for two frames, then the <@> click wait gives 0x01.
		assertEquals(0x02, t.mState.waitState);
		frames(2);
		assertEquals(0x01, t.mState.waitState);
		t.tagTouchSetAutoMode(true);
		// Auto mode passes the click wait after AUTO_WAIT_MS, counted here at 50 ms a frame plus
		// one frame. Then <image jpg0001,1> holds 0x04 until the wipe.
		frames(CTextVP.AUTO_WAIT_MS / 50 + 1);
		assertEquals(0x04, t.mState.waitState);
		assertEquals("AB", shown(t));
		wipe();
		frames(2);
		// An image without ,1 does not wait, so C and D follow in two frames.
		assertEquals(0, t.mState.waitState);
		assertEquals("ABCD", shown(t));
	}

	/** a wipe of more frames than alpha steps (20 s to 255 at 20 fps) still ends, and the text goes on */
	@Test public void longWipeEnds() {
		t.add("<image jpg0001,1>A");
		frames(1);
		// Over 20 s at 20 fps this wipe lasts 400 frames but has only 255 alpha steps to take.
		img.setImage(img.mImage, CImageVP.WIPE_BLEND, 20000, 255);
		wipe();
		assertTrue(img.done());
		frames(1);
		assertEquals("A", shown(t));
	}

	@Test public void clearAtOnceOrFading() {
		t.add("AB<clr 0>C<clr>D");
		// <clr 0> clears at once. The bare <clr> uses tagClrKind 1 and fades under waitState 0x100
		// for 255 / tagFd frames and one more, and each clear sends its text to mBackLog.
		t.mState.tagClrKind = 1;
		t.update(10);
		assertEquals("C", shown(t));
		assertEquals(0x100, t.mState.waitState);
		frames(255 / t.mState.tagFd);
		assertEquals(0x100, t.mState.waitState);
		frames(2);
		assertEquals("D", shown(t));
		assertEquals(List.of("AB", "C"), t.mBackLog);
	}

	@Test public void wrapsAndScrollsIntoTheBackLog() {
		String kana = "あいうえおかきくけこさしすせそたちつてと";
		// Rows are fontHeight() + 10 apart. Each new row starts at x 0, one row below the last,
		// and every character fits the 200 by 100 box. Rows scrolled off the top go to mBackLog in
		// order, so the back log plus the shown text rebuilds the input.
		t.setLineSpace(10);
		t.add("x\ny\n" + kana);
		t.update(100);
		assertEquals(List.of("x", "y"), t.mBackLog.subList(0, 2));
		assertEquals("xy" + kana, String.join("", t.mBackLog) + shown(t));
		int lh = t.fontHeight() + 10, y = 0;
		for (CTextVP.TChar c : t.mChars) {
			assertTrue(c.x + t.charWidth(c.c) <= 200 && c.y + t.fontHeight() <= 100);
			if (c.y != y) {
				assertEquals(y + lh, c.y);
				assertEquals(0, c.x);
				y = c.y;
			}
		}
		assertEquals(0, t.mChars.get(0).y);
		assertTrue(y > 0);
		t.clr();
		assertTrue(t.mChars.isEmpty() && t.mBackLog.isEmpty());
	}

	@Test public void touchesAndBackLog() {
		for (int i = 0; i < 20; i++) { t.mBackLog.add("line" + i); }
		t.add("A<@>B");
		t.update(10);
		// A plain tap passes the <@> wait, so B appears.
		t.eventTouchDown(5, 5);
		t.eventTouchUp(5, 5, false);
		t.update(10);
		assertEquals("AB", shown(t));
		// With the third argument true, touch-up enters the back-log wait 0x20.
		t.eventTouchUp(5, 5, true);
		assertEquals(0x20, t.mState.waitState);
		t.eventTouchDown(5, 10);
		// Dragging from y 10 to 60 scrolls mLogOfs by 50.
		t.eventTouchMove(5, 60);
		t.eventTouchUp(5, 60, false);
		assertEquals(50, t.mLogOfs);
		t.eventTouchDown(5, 10);
		// A huge drag stops at 20 log rows of the default font height, less the 100-pixel view.
		t.eventTouchMove(5, 5000);
		assertEquals(20 * (t.fontHeight(t.mDefaultFontSize)) - 100, t.mLogOfs);
		t.eventTouchDown(5, 10);
		// A tap without movement leaves the back log and sets waitState back to 0.
		t.eventTouchUp(5, 10, false);
		assertEquals(0, t.mState.waitState);
	}
}
