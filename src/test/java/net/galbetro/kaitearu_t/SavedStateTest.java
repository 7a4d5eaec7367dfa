/*
 * Checks that values saved to SharedPreferences through U's helpers, Milestone and CButton come
 * back as written, and the boxes U.crop gives; it extends AppCase to get a started app.
 */
package net.galbetro.kaitearu_t;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Prefs arrays and maps of U, Milestone's save data, CButton states, U.crop. */
public class SavedStateTest extends AppCase {

	@Test public void prefsArraysAndMaps() {
		HashMap<String, Integer> ints = new HashMap<>(Map.of("x", 1, "y", -2));
		HashMap<String, String> strs = new HashMap<>(Map.of("k", "a:b"));
		SharedPreferences.Editor e = U.getPrefs("t").edit();
		U.putArray(e, "s", new String[]{"a", "", null, "b"});
		U.putArray(e, "i", new int[]{3, -1});
		U.putIntHashMap(e, "m", ints);
		U.putStringHashMap(e, "sm", strs);
		e.commit();
		SharedPreferences d = U.getPrefs("t");
		// The array read back ends before the null entry, so "b" after it is lost; the empty
		// string survives, and a missing key gives an empty array.
		assertArrayEquals(new String[]{"a", ""}, U.getStringArray(d, "s"));
		assertArrayEquals(new int[]{3, -1}, U.getIntArray(d, "i"));
		assertEquals(ints, U.getIntHashMap(d, "m"));
		assertEquals(strs, U.getStringHashMap(d, "sm"));
		assertEquals(0, U.getStringArray(d, "none").length);
	}

	@Test public void milestonesSaveLoadAndCopy() {
		Milestone ms = new Milestone();
		ms.kind = 3;
		ms.pos = 42;
		ms.pageTagArry = new String[]{"p", "M", "a:one"};
		ms.playingBGM = "mp30001";
		ms.appearImage = "jpg0001";
		ms.fontSize = 30;
		ms.fontColor = Color.RED;
		ms.valDic = new HashMap<>(Map.of("v", 5));
		ms.charDic = new HashMap<>(Map.of("g", new TagCSetInfo("png0001", null, 'L', 'B')));
		UArrayList<Milestone> list = new UArrayList<>();
		list.add(ms);
		list.add(ms.createCopy());
		Milestone.saveAll(list);
		list.remove(1);
		Milestone.saveAll(list);
		// Saving the shorter list must drop the entry saved before, so loading returns one
		// milestone.
		UArrayList<Milestone> got = Milestone.loadAll();
		assertEquals(1, got.size());
		Milestone m = got.get(0);
		assertEquals(3, m.kind);
		assertEquals(42, m.pos);
		assertArrayEquals(ms.pageTagArry, m.pageTagArry);
		assertEquals("mp30001", m.playingBGM);
		// A field never set loads as the empty string.
		assertEquals("", m.playingSound);
		assertEquals("jpg0001", m.appearImage);
		assertEquals(30, m.fontSize);
		assertEquals(Color.RED, m.fontColor);
		assertEquals(ms.valDic, m.valDic);
		TagCSetInfo ci = m.charDic.get("g");
		assertEquals("png0001" + 'L' + 'B', ci.file + ci.xpos + ci.ypos);
		Milestone copy = m.createCopy();
		// Changing the copy's array and map must leave the loaded milestone unchanged, so
		// createCopy() copies both.
		copy.pageTagArry[0] = "q";
		copy.valDic.put("v", 6);
		assertEquals("p", m.pageName());
		assertEquals(5, (int) m.valDic.get("v"));
	}

	@Test public void buttonStatesWrapAndPersist() {
		int[] imgs = {R.drawable.bt_tx0, R.drawable.bt_tx1, R.drawable.bt_tx2};
		CButton b = new CButton(R.id.BtPlay).setImages(imgs);
		// With three images a state of 4 wraps to 1.
		assertEquals(1, b.setState(4));
		assertEquals(1, b.state());
		SharedPreferences.Editor e = U.getPrefs("c").edit();
		b.setState(2);
		b.write(e);
		e.commit();
		SharedPreferences d = U.getPrefs("c");
		assertEquals(2, new CButton(R.id.BtPlay).setImages(imgs).read(d, 1));
		// The boolean read gives the default when nothing is saved and otherwise whether the saved
		// state is nonzero.
		assertTrue(new CButton(R.id.BtMore).read(d, true));
		assertTrue(new CButton(R.id.BtPlay).read(d, false));
		e.putInt("CButton" + R.id.BtPlay, 0).commit();
		assertFalse(new CButton(R.id.BtPlay).read(d, true));
	}

	@Test public void cropFitsKeepingTheRatio() {
		// Each call gives the target size, then the source size; the expected box keeps the source
		// ratio and is centred, and mag matches the scale in percent: 50 when 400x100 halves into
		// 200x100, 200 when 240x160 doubles to 480x320.
		U.ResultCrop r = U.crop(480, 320, 640, 480);
		assertArrayEquals(new int[]{26, 0, 426, 320, 66}, new int[]{r.x, r.y, r.w, r.h, r.mag});
		r = U.crop(200, 100, 400, 100);
		assertArrayEquals(new int[]{0, 25, 200, 50, 50}, new int[]{r.x, r.y, r.w, r.h, r.mag});
		r = U.crop(480, 320, 240, 160);
		assertArrayEquals(new int[]{0, 0, 480, 320, 200}, new int[]{r.x, r.y, r.w, r.h, r.mag});
	}
}
