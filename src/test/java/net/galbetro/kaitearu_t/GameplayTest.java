/*
 * Plays the game through Player as a user would: clicks, taps and keys, with real time passing
 * while the render thread runs frames, then checks the unit shown, the text part's state, saved
 * preferences and media. Most tests go through game(), which saves text speed 0 first so each page
 * shows at once and only click waits need Enter or a tap; tests of typing use start(false).
 * choose() and readUntil() move the story to a menu or page before each test's own checks.
 */
package net.galbetro.kaitearu_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game as a player uses it, each feature through its own classes as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = {SurfaceStub.class, VideoStub.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {
	static final String LINE1 = "ある日の午後、机の上に一枚の紙があった。";
	Player p;

	@After public void leave() { if (p != null) { p.close(); } }

	static SharedPreferences prefs(String file) { return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0); }

	/** starts the app; fast: text speed 0 saved before, so pages show at once */
	void start(boolean fast) {
		// Saving the speed button's state before Player starts means the new app reads it; state 0
		// gives attr 0x04, as textSpeed shows.
		if (fast) { prefs("config").edit().putInt("CButton" + R.id.bt_speed, 0).commit(); }
		p = new Player();
	}

	void game() { start(true); p.click("BtPlay"); }

	List<CImageButtonVP> menu() {
		List<CImageButtonVP> bts = new ArrayList<>();
		CView v = p.text().mV;
		v.findPartsStart("AdvButton");
		// Walks every part named AdvButton in the text part's view.
		for (CViewParts b; (b = v.nextParts()) != null; ) { bts.add((CImageButtonVP) b); }
		return bts;
	}

	/** reads to the menu and taps choice i once the buttons have slid in */
	void choose(int i) {
		// Waits until both menu buttons exist and each reports done().
		p.readUntil(() -> menu().size() == 2 && menu().get(0).done() && menu().get(1).done());
		// Taps x 200 at y 125 for choice 0 and y 190 for choice 1, which must match where the menu
		// lays out its buttons.
		p.tap(200, 125 + 65 * i);
	}

	// -1 when the button's state was never saved.
	static int state(int id) { return prefs("config").getInt("CButton" + id, -1); }

	@Test public void title() {
		// Sound state 1 saved beforehand must start the title music muted, with left volume 0,
		// while it still loops.
		prefs("config").edit().putInt("CButton" + R.id.bt_sound, 1).commit();
		start(false);
		assertTrue(p.app.mUnit instanceof Title);
		assertNotNull(((ImageView) p.view("ImageView01")).getDrawable());
		assertTrue(p.view("BtPlay").isEnabled() && p.view("BtMore").isEnabled());
		assertFalse(p.view("BtEndings").isEnabled());
		CSoundBGM.Play bgm = p.app.mPlayList.get(0);
		assertEquals("mp30023", bgm.mFile);
		assertTrue(bgm.mPlayer.isLooping());
		assertEquals(0f, shadowOf(bgm.mPlayer).getLeftVolume(), 0);
	}

	@Test public void playTypesTheStory() {
		start(false);
		p.view("BtPlay").performClick();
		p.click("BtPlay");	// a quick double click: two unit changes posted, one Game built
		assertTrue(p.app.mUnit instanceof Game);
		p.until(() -> p.shown().length() > 0);
		// Only part of the first line at first, since at speed 1 the text types out over frames.
		assertTrue(p.shown(), p.shown().length() < LINE1.length());
		p.until(() -> (p.text().mState.waitState & 0x01) != 0);
		assertEquals(LINE1, p.shown());
		assertEquals("p1", p.page());
		assertEquals("mp30000", p.text().mTagBGM[0].playingLoopedFile());
		assertEquals("jpg0000", p.text().appearImage);
	}

	@Test public void advanceText() {
		start(false);
		p.click("BtPlay");
		p.until(() -> p.shown().length() > 0);
		// A tap mid-typing shows the rest up to the click wait at once.
		p.tap(240, 160);
		p.waitSec(0.3);
		assertEquals(LINE1, p.shown());
		// Enter releases the click wait, like a tap.
		p.key(KeyEvent.KEYCODE_ENTER);
		p.until(() -> p.shown().contains("「何か書いてある……」"));
		p.waitSec(0.7);
		p.tap(240, 160);
		p.until(() -> p.page().equals("p2"));
	}

	@Test public void menuChoice() {
		game();
		choose(0);
		List<CImageButtonVP> bts = menu();
		assertEquals(CImageVP.WIPE_BLEND, bts.get(0).mWipe);
		assertEquals(-80, bts.get(1).mMvY);
		// Choice 0 leads to p4a, and the menu buttons are gone by then.
		p.until(() -> p.page().equals("p4a"));
		assertTrue(menu().isEmpty());
	}

	@Test public void conditionalBranch() {
		game();
		choose(1);
		p.readUntil(() -> p.page().equals("p6b"));
		// Only a <val> tag writes mTagValDic, so choice 1 must pass one setting kind to 1.
		assertEquals(1, (int) p.text().mTagValDic.get("kind"));
	}

	void toEnding2() {
		game();
		choose(1);
		// Reads on to the ending wait (bit 0x400), where a tap goes back to the title.
		p.readUntil(() -> (p.text().mState.waitState & 0x400) != 0);
		p.waitSec(0.7);
		p.tap(240, 160);
	}

	@Test public void ending() {
		toEnding2();
		assertTrue(p.app.mUnit instanceof Title);
		// Reaching the ending stores its page under pageEndings[1] and unlocks the endings button.
		assertEquals("p6b", prefs("Endings").getString("pageEndings[1]", null));
		assertTrue(p.view("BtEndings").isEnabled());
	}

	@Test public void endingsGallery() {
		toEnding2();
		p.click("BtEndings");
		assertTrue(p.app.mUnit instanceof Endings);
		p.key(KeyEvent.KEYCODE_BACK);
		assertTrue(p.app.mUnit instanceof Title);
		p.click("BtEndings");
		ImageAdapterEndings a = ((Endings) p.app.mUnit).mAdpt;
		// Slot 1 shows jpg0004; a locked slot 0 shows ??? with Button02 disabled, while slot 1
		// replays from p6b.
		assertEquals("jpg0004", a.mFiles[1]);
		p.pick(0);
		assertEquals("???", ((TextView) p.view("TextView01")).getText().toString());
		assertFalse(p.view("Button02").isEnabled());
		p.pick(1);
		assertEquals("p6b", ((TextView) p.view("TextView01")).getText().toString());
		p.click("Button02");
		p.until(() -> p.shown().contains("それきり"));
		assertEquals("p6b", p.page());
	}

	int bookmarks() {
		int n = 0;
		// Counts only milestones of kind 2, the kind the bookmark button adds.
		for (Milestone ms : p.text().mMsArry) { n += ms.kind == 2 ? 1 : 0; }
		return n;
	}

	@Test public void placeBookmark() {
		game();
		p.until(() -> p.page().equals("p1"));
		// The first press shows the Bookmark part, a second press while it shows adds a bookmark,
		// and a press after it has gone adds another.
		p.click("bt_siop");
		assertNotNull(p.text().mV.findParts("Bookmark"));
		p.click("bt_siop");
		assertEquals(1, bookmarks());
		p.until(() -> p.text().mV.findParts("Bookmark") == null);
		p.click("bt_siop");
		assertEquals(2, bookmarks());
	}

	@Test public void bookmarksList() {
		game();
		p.readUntil(() -> p.page().equals("p2"));
		p.click("bt_siop");
		p.click("bt_sio");
		ImageAdapter a = ((Bookmarks) p.app.mUnit).mAdpt;
		// Entry 0 is the story start and cannot be deleted (Button01 disabled); entry 1 is the p2
		// bookmark, which Button01 deletes later, leaving one entry.
		assertEquals("はじめから", a.mTitles[0]);
		assertEquals("p2", a.mTitles[1]);
		p.pick(0);
		assertFalse(p.view("Button01").isEnabled());
		assertTrue(p.view("Button02").isEnabled());
		p.pick(1);
		assertEquals("p2", ((TextView) p.view("TextView01")).getText().toString());
		assertTrue(p.view("Button01").isEnabled());
		p.click("Button02");
		p.until(() -> p.shown().startsWith("振り向くと"));
		p.click("bt_sio");
		p.pick(1);
		p.click("Button01");
		assertEquals(1, ((Bookmarks) p.app.mUnit).mAdpt.getCount());
		p.key(KeyEvent.KEYCODE_BACK);
		assertTrue(p.app.mUnit instanceof Game);
	}

	@Test public void textSpeed() {
		start(false);
		p.click("BtPlay");
		CTextAdVP t = p.text();
		// Each bt_speed press steps the speed: 1 char a frame, then 2, then attr 0x04; leaving
		// saves state 0 and the next game restores attr 0x04.
		assertEquals(1, t.CTXT_UPDATE_COUNT);
		p.click("bt_speed");
		assertEquals(2, t.CTXT_UPDATE_COUNT);
		assertEquals(0, t.mState.attr & 4);
		p.click("bt_speed");
		assertEquals(4, t.mState.attr & 4);
		p.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, state(R.id.bt_speed));
		p.click("BtPlay");
		assertEquals(4, p.text().mState.attr & 4);
	}

	@Test public void autoMode() {
		game();
		p.until(() -> (p.text().mState.waitState & 0x01) != 0);
		p.click("bt_auto");
		p.until(() -> p.shown().contains("何か書いてある"));
		p.click("bt_auto");
		p.until(() -> (p.text().mState.waitState & 0x01) != 0);
		// Waits longer than AUTO_WAIT_MS with auto off to check that the click wait holds.
		p.waitSec(2.5);
		assertEquals("p1", p.page());
		p.click("bt_auto");
		p.key(KeyEvent.KEYCODE_BACK);
		// Three presses leave auto on, saved as state 1.
		assertEquals(1, state(R.id.bt_auto));
	}

	@Test public void soundOnOff() {
		game();
		p.until(() -> p.app.mPlayList.size() > 0);
		// Muting sets the default volume and the playing music to 0 and is saved as state 1; the
		// title music started after Back stays muted.
		p.click("bt_sound");
		assertEquals(0f, CSoundBGM.defaultVolume(), 0);
		assertEquals(0f, shadowOf(p.app.mPlayList.get(0).mPlayer).getLeftVolume(), 0);
		p.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, state(R.id.bt_sound));
		assertEquals(0f, shadowOf(p.app.mPlayList.get(p.app.mPlayList.size() - 1).mPlayer).getLeftVolume(), 0);
		p.click("BtPlay");
		p.click("bt_sound");
		assertEquals(1f, CSoundBGM.defaultVolume(), 0);
	}

	@Test public void backLog() {
		game();
		p.readUntil(() -> p.page().equals("p2"));
		// A double tap opens the backlog (bit 0x20), which holds a line from before p2; Back
		// closes it without leaving the Game.
		p.doubleTap(240, 160);
		assertEquals(0x20, p.text().mState.waitState & 0x20);
		assertTrue(p.text().mBackLog.contains("「何か書いてある……」"));
		p.drag(240, 100, 240, 250);
		p.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, p.text().mState.waitState & 0x20);
		assertTrue(p.app.mUnit instanceof Game);
	}

	@Test public void leaveAndComeBack() {
		game();
		p.readUntil(() -> p.page().equals("p2"));
		p.key(KeyEvent.KEYCODE_BACK);
		assertTrue(p.app.mUnit instanceof Title);
		// Leaving saves at least two bookmark milestones and the endings count, and Play resumes
		// at p2.
		assertTrue(prefs("MSBookMarks").getInt("length", 0) >= 2);
		assertEquals(2, prefs("Endings").getInt("pageEndings", 0));
		assertFalse(p.view("BtEndings").isEnabled());
		assertEquals(0, state(R.id.bt_speed));
		p.click("BtPlay");
		assertEquals("p2", p.page());
		p.until(() -> p.shown().length() > 0);
		assertTrue(p.shown(), p.shown().startsWith("振り向くと"));
	}

	@Test public void movie() {
		game();
		choose(0);
		p.readUntil(() -> p.app.mUnit instanceof PlayMovie);
		// Choice 0 reaches a PlayMovie unit whose video path ends with the raw resource id of
		// mp40000; once the movie ends the story goes on in Game.
		VideoStub v = org.robolectric.shadow.api.Shadow.extract(((PlayMovie) p.app.mUnit).mVV);
		assertTrue(v.mPlaying);
		assertTrue(v.mPath.endsWith("/" + U.id("mp40000", "raw")));
		p.endMovie();
		assertTrue(p.app.mUnit instanceof Game);
		p.until(() -> p.shown().contains("ありがとう"));
		assertTrue(p.app.mUnit instanceof Game);
	}

	@Test public void moreWebSite() {
		start(false);
		p.click("BtMore");
		// Answering no closes the dialog and starts nothing; yes starts an ACTION_VIEW intent and
		// finishes the app.
		p.answer(false);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(p.app).getNextStartedActivity());
		p.click("BtMore");
		p.answer(true);
		Intent i = shadowOf(p.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.studio.example/m", i.getDataString());
		assertTrue(p.app.isFinishing());
	}

	@Test public void pauseAndResume() {
		start(false);
		// Pausing moves the title music to the suspend list; resuming plays it again.
		p.ctl.pause();
		assertTrue(p.app.mPlayList.isEmpty());
		assertEquals("mp30023", p.app.mSuspendList.get(0).mFile);
		p.ctl.resume();
		assertEquals("mp30023", p.app.mPlayList.get(0).mFile);
		assertTrue(p.app.mPlayList.get(0).mPlayer.isPlaying());
	}
}
