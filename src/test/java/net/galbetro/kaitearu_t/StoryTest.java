/*
 * Tests run CTextAdVP over the three-page script SCRIPT, whose pages ch1, ch10 and end carry
 * links, a menu and milestones. They read the script frame by frame through readUntil, or call tag
 * handlers directly. next() feeds a made-up page tag and returns where the story jumps to. The
 * milestone and save tests start from the state left by reading the first page: mMsArry,
 * mTagValDic, the character table and the music.
 */
package net.galbetro.kaitearu_t;

import static org.junit.Assert.*;

import android.graphics.Color;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

/** CTextAdVP: page links, findPage, the menu, milestones and their save and load. */
public class StoryTest extends AppCase {
	/**
	 * ch1 is a prefix of ch10, so a lookup that matched only the start of a name would find the
	 * wrong page.
	 */
	static final String SCRIPT = "<pginfo s,2>\n"
		+ "<page ch1,A,ch10><milestone 1><playbgm mp30001><size 30><c 255,0,0><val v,5><image jpg0001><cset g,png0001,C,B>ab<@>\n"
		+ "cd<milestone B><@>\n"
		+ "</page>\n"
		+ "<page ch10,M,ch1:one,end:two><milestone M>q\n"
		+ "</page>\n"
		+ "<page end,E><milestone E,1>fin\n"
		+ "</page>\n";
	CTextAdVP a;

	@Before public void story() { a = story(img); }

	CTextAdVP story(CImageVP image) {
		CTextAdVP s = new CTextAdVP(v, 0, 0, 200, 100);
		s.setTagImageVP(image);
		v.addParts(s, 200);
		return s;
	}

	/**
	 * Calls main() at most 1000 times and touches whenever bit 1 of waitState is set, so click
	 * waits cannot stall the read. The assert fails if the condition never came true.
	 */
	void readUntil(CTextAdVP s, BooleanSupplier cond) {
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			s.main();
			if ((s.mState.waitState & 1) != 0) { s.doTouch(); }
		}
		assertTrue(cond.getAsBoolean());
	}

	/** a page of the given link args ends with v = 5 */
	int next(String... link) {
		// The dummy name x goes first, so the link kind lands where a script page tag puts the
		// letter after the name. tagPageEnd makes the jump, and mPos is then the new offset.
		String[] arg = new String[link.length + 1];
		arg[0] = "x";
		System.arraycopy(link, 0, arg, 1, link.length);
		a.tagPageStart(arg, false);
		a.tagPageEnd();
		return a.mPos;
	}

	@Test public void findPageIsAnchoredToTheWholeName() {
		a.setupScript(SCRIPT, 0);
		assertEquals(SCRIPT.indexOf("<page ch1,"), a.findPage("ch1"));
		assertEquals(SCRIPT.indexOf("<page ch10,"), a.findPage("ch10"));
		assertEquals(0, a.findPage("ch2"));
	}

	@Test public void linksAndConditions() {
		a.setupScript(SCRIPT, 0);
		readUntil(a, () -> a.mPage != null);
		a.mTagValDic.put("v", 5);
		int ch1 = a.findPage("ch1"), ch10 = a.findPage("ch10"), end = a.findPage("end");
		a.add("xyz");
		a.update(3);
		// Text added and shown before a jump is dropped, leaving nothing buffered and nothing
		// visible.
		assertEquals(ch10, next("A", "ch10"));
		assertEquals(0, a.cbufferedSize());
		assertEquals("", shown(a));
		String[][] conds = {{"'v == 5'", "t"}, {"'v != 5'", "f"}, {"'v <= 4'", "f"}, {"'v >= 5'", "t"}, {"'v < 6'", "t"}, {"'v > 5'", "f"}};
		for (String[] c : conds) {
			// Each operator is tried with v = 5: a true test jumps to ch1, and a false one falls
			// to end behind 'NONE'.
			assertEquals(c[0], c[1].equals("t") ? ch1 : end, next("C", "ch1", c[0], "end", "'NONE'"));
		}
		// When neither condition holds, the jump still lands on ch10, the first target.
		assertEquals(ch10, next("C", "ch10", "'v > 9'", "end", "'v < 0'"));
		assertEquals(end, next("C", "ch1", "'w == 1'", "end", "'none'"));
	}

	@Test public void menuChoiceJumpsToItsPage() {
		a.setupScript(SCRIPT, 0);
		a.tagPageStart(new String[]{"ch10", "M", "ch1:one", "end:two"}, false);
		a.tagPageEnd();
		// The menu page leaves waitState at 0x80 until eventWipeEnd sets it back to 0.
		assertEquals(0x80, a.mState.waitState);
		v.findPartsStart("AdvButton");
		CImageButtonVP one = (CImageButtonVP) v.nextParts(), two = (CImageButtonVP) v.nextParts();
		assertEquals("one", one.mBtText);
		assertEquals("two", two.mBtText);
		// The click starts a blend wipe on the chosen button and moves the other by -80. The jump,
		// the removal of the buttons and the clearing of mPage all wait for eventWipeEnd.
		a.eventClick(two);
		assertEquals(-80, one.mMvY);
		assertEquals(CImageVP.WIPE_BLEND, two.mWipe);
		a.eventWipeEnd(two);
		assertEquals(a.findPage("end"), a.mPos);
		assertEquals(0, a.mState.waitState);
		assertNull(v.findParts("AdvButton"));
		assertNull(a.mPage);
	}

	@Test public void milestonesByKindAndPosition() {
		a.setupScript(SCRIPT, 0);
		readUntil(a, () -> a.mMsArry.size() == 3);
		// Entry 0 exists before reading, and <milestone 1> then <milestone B> give kinds 1 and 2.
		assertEquals(1, a.mMsArry.get(1).kind);
		assertEquals(2, a.mMsArry.get(2).kind);
		Milestone m = a.createMilestone(3);
		a.addMilestone(m);
		// A copy of the milestone just added is refused. A copy moved on by one position is kept,
		// and so is a copy of entry 2 added after it.
		a.addMilestone(m.createCopy());
		assertEquals(4, a.mMsArry.size());
		m = m.createCopy();
		m.pos++;
		a.addMilestone(m);
		a.addMilestone(a.mMsArry.get(2).createCopy());
		assertEquals(6, a.mMsArry.size());
		a.tagPageStart(new String[]{"end", "E"}, true);
		// The E milestone stores the page name end in mEndingArry slot 1 and is kept with kind 4.
		a.tagMilestone(new String[]{"E", "1"});
		assertEquals("end", a.mEndingArry[1]);
		assertEquals(4, a.mMsArry.get(6).kind);
	}

	@Test public void saveAndLoadRestoreTheStory() {
		a.setupScript(SCRIPT, 0);
		readUntil(a, () -> a.mMsArry.size() == 3);
		a.tagPageStart(new String[]{"end", "E"}, true);
		a.tagMilestone(new String[]{"E", "1"});
		Milestone mark = a.mMsArry.get(2);
		a.save();
		CImageVP img2 = new CImageVP(v, 0, 0, 200, 100);
		CTextAdVP b = story(img2);
		// The new story has no page until load sets one.
		b.setupScript(SCRIPT, 9);
		assertNull(b.mPage);
		// load(2) restores milestone 2's position, page, variables, character, image, looping
		// music, text size, colour and endings, and the restored list starts with a kind-2 entry.
		assertTrue(b.load(2));
		assertEquals(mark.pos, b.mPos);
		assertEquals("ch1", b.mPage.name());
		assertEquals(5, (int) b.mTagValDic.get("v"));
		assertEquals("png0001", b.mTagCharDic.get("g").file);
		assertNotNull(b.mTagCharDic.get("g").vp.mV);
		assertEquals("jpg0001", b.appearImage);
		assertEquals("mp30001", b.mTagBGM[0].playingLoopedFile());
		assertEquals(30, b.mState.size);
		assertEquals(Color.RED, Color.rgb(b.mState.r, b.mState.g, b.mState.b));
		assertEquals("end", b.mEndingArry[1]);
		assertEquals(2, b.mMsArry.get(0).kind);
		// With every save cleared, load fails, the position goes back to 0, and only one milestone
		// is left.
		CTextAdVP.prefsAllClear();
		assertFalse(b.load(0));
		assertEquals(0, b.mPos);
		assertEquals(1, b.mMsArry.size());
	}
}
