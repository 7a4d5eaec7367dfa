/*
 * Holds one saved point in the script: its kind, position and page tags, plus the sound, image,
 * font, variable and character state needed to resume there. saveAll and loadAll store a whole
 * list in the "MSBookMarks" preferences as a "length" count plus one key per field with the suffix
 * "[i]". The character map uses its own counted, indexed entries. The galleries read this list and
 * skip index 0.
 */
package net.galbetro.kaitearu_t;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

final class Milestone {

	static final int CTXTADV_MS_K_NORMAL		= 0;
	static final int CTXTADV_MS_K_BEGINNING		= 1;
	static final int CTXTADV_MS_K_BOOKMARK		= 2;
	static final int CTXTADV_MS_K_SELECTION		= 3;
	static final int CTXTADV_MS_K_ENDING		= 4;

	static final String FILE_BOOKMARKS	= "MSBookMarks";
	static final String FILE_ENDINGS	= "Endings";

	static void dp(String s) {
		CApp.dp(s);
	}

	int kind;
	int pos;
	String[] pageTagArry;

	String playingSound;
	String playingBGM;
	String appearImage;
	
	int fontSize;
	int fontColor;

	HashMap<String, Integer> valDic;
	HashMap<String, TagCSetInfo> charDic;

	int realIdx;
	String pageName() {
		// Needs a non-empty tag array; the first tag is the page name that the galleries show and
		// match.
		return pageTagArry[0];
	}

  Milestone createCopy() {
    Milestone ms = new Milestone();
    ms.kind = kind;
    ms.pos = pos;
		ms.pageTagArry = U.createCopy(pageTagArry);
		ms.playingSound = playingSound;
		ms.playingBGM = playingBGM;
		ms.appearImage = appearImage;
		ms.fontSize = fontSize;
		ms.fontColor = fontColor;
		// HashMap.clone is shallow, so the copy shares its TagCSetInfo objects with the original.
		ms.valDic = (HashMap<String, Integer>) valDic.clone();
		ms.charDic = (HashMap<String, TagCSetInfo>) charDic.clone();
    return ms;
  }

	static void putCSetInfoHashMap(SharedPreferences.Editor e, String key, HashMap<String, TagCSetInfo> hm) {
		int len = hm.size();
		e.putInt(key, len);
		int i = 0;
		for (Iterator<String> it = hm.keySet().iterator(); it.hasNext(); ) {
			String k = it.next();
			TagCSetInfo ci = hm.get(k);
			// Each entry is stored as the name, a colon, the file, then the x and y positions. For
			// example, name "a" with file "f" and positions 'L' and 'T' becomes "a:fLT" under
			// "charDic[0][0]".
			e.putString(key + "[" + (i++) + "]", k + ":" + ci.file + ci.xpos + ci.ypos);
		}
	}

	static HashMap<String, TagCSetInfo> getCSetInfoHashMap(SharedPreferences pref, String key) {
		int len = pref.getInt(key, 0);
		HashMap<String, TagCSetInfo> hm = new HashMap<String, TagCSetInfo>();
		for (int i = 0; i < len; i++) {
			String s = pref.getString(key + "[" + i + "]", "");
			// Parsing splits at the first colon and takes the last two characters as positions, so
			// names must not contain a colon and each position must be one character.
			int sep = s.indexOf(':');
			String putkey = s.substring(0, sep);
			String file = s.substring(sep + 1, s.length() - 2);
			char xpos = s.charAt(s.length() - 2);
			char ypos = s.charAt(s.length() - 1);
			hm.put(putkey, new TagCSetInfo(file, null, xpos, ypos));
		}
		return hm;
	}

	static void debugCI(HashMap<String, TagCSetInfo> hm) {
	}
	
	static void saveAll(UArrayList<Milestone> arry) {
		SharedPreferences pref = U.getPrefs(FILE_BOOKMARKS);
		SharedPreferences.Editor e = pref.edit();
		// Clearing first replaces the stored list wholesale, so entries past the new length do not
		// remain.
		e.clear();
		e.putInt("length", arry.size());

		for (int i = 0, limit = arry.size(); i < limit; i++) {
			Milestone ms = arry.get(i);
			String idx = "[" + i + "]";
			e.putInt("kind" + idx, ms.kind);
			e.putInt("pos" + idx, ms.pos);
			U.putArray(e, "pageTagArry" + idx, ms.pageTagArry);
			e.putString("playingSound" + idx, ms.playingSound);
			e.putString("playingBGM" + idx, ms.playingBGM);
			e.putString("appearImage" + idx, ms.appearImage);
			e.putInt("fontSize" + idx, ms.fontSize);
			e.putInt("fontColor" + idx, ms.fontColor);
			U.putIntHashMap(e, "valDic" + idx, ms.valDic);
			putCSetInfoHashMap(e, "charDic" + idx, ms.charDic);
		}
		e.commit();
	}
	
	static UArrayList<Milestone> loadAll() {
		UArrayList<Milestone> list = new UArrayList<Milestone>();
		SharedPreferences pref = U.getPrefs(FILE_BOOKMARKS);
		int len = pref.getInt("length", 0);
		for (int i = 0; i < len; i++) {
			Milestone ms = new Milestone();
			list.add(ms);

			String idx = "[" + i + "]";
			// Missing values fall back to kind normal, position 0, empty strings, the default font
			// size and color -1.
			ms.kind = pref.getInt("kind" + idx, CTXTADV_MS_K_NORMAL);
			ms.pos = pref.getInt("pos" + idx, 0);
			ms.pageTagArry = U.getStringArray(pref, "pageTagArry" + idx);
			ms.playingSound = pref.getString("playingSound" + idx, "");
			ms.playingBGM = pref.getString("playingBGM" + idx, "");
			ms.appearImage = pref.getString("appearImage" + idx, "");
			ms.fontSize = pref.getInt("fontSize" + idx, CViewPartsText.DFLT_FONT_SIZE);
			ms.fontColor = pref.getInt("fontColor" + idx, -1);
			ms.valDic = U.getIntHashMap(pref, "valDic" + idx);
			ms.charDic = getCSetInfoHashMap(pref, "charDic" + idx);
		}
		return list;
	}

} /* Milestone.java */
