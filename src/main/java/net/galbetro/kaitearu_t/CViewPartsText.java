/*
 * Adds text drawing in one current font to a part. setFontSize applies the size to the Paint
 * through U.SP2 and caches the font height and ascent, and every text method places a string by
 * its top edge using that ascent. The centering and alignment helpers work out a top-left from
 * stringWidth, fontHeight and the part's own width and height, then call text().
 */
package net.galbetro.kaitearu_t;

import android.graphics.Paint;

/*
Character drawing function.
Character size uses sp. For height specify the font size
*/

class CViewPartsText extends CViewParts {

	static final int DFLT_FONT_SIZE = 22;

	int mFontColor = 0xffffffe0; //argb
	protected int mFontSize;
	protected int mFontHeight;
	/**
	 * Distance from the text's top to its baseline, kept positive; text() adds it so y means the
	 * top edge. With ascent -20 and descent 5, mFontHeight is 25 and mFontAscent 20, and text at
	 * y=0 has its baseline at 20.
	 */
	protected int mFontAscent;
	
	//------------------------------------
	//constructor
	public CViewPartsText() {}
	public CViewPartsText(CView v) {
		super(v);
		initCViewPartsText(DFLT_FONT_SIZE);
	}
	public CViewPartsText(CView v, int x, int y, int w, int h){
		super(v, x, y, w, h);
		initCViewPartsText(DFLT_FONT_SIZE);
	}
	
	/**
	 * Parts built with the no-argument constructor skip this, so their font size, height and
	 * ascent stay 0 until setFontSize is called.
	 */
	public void initCViewPartsText(int fontSize){
		setFontSize(fontSize);
	}
	
	/** text
	 * @param text drawing char string
	 */
	public void text(String text, int x, int y) {
		// Uses pa's current text size; CViewParts.text with a size argument restores the size it
		// changes, so it leaves this font intact.
		pa.setColor(mFontColor);
		pa.setStyle(Paint.Style.FILL);
		cv.drawText(text, x, y+mFontAscent, pa);
	}

	/** text
	 * @param str drawing string
	 * @param x
	 * @param y
	 * @param argb color
	 */
	public void text(String str, int x, int y, int argb) {
		pa.setColor(argb);
		pa.setStyle(Paint.Style.FILL);
		cv.drawText(str, x, y+mFontAscent, pa);
	}

	//text with shadow
	public void textShadow(String str, int x, int y) {
		pa.setStyle(Paint.Style.FILL);
		{
			// Masking keeps only the alpha, giving black at the font color's opacity, drawn 1
			// pixel right and down beneath the text.
			pa.setColor(mFontColor & 0xff000000);
			cv.drawText(str, x+1, y+mFontAscent+1, pa);
		}
		pa.setColor(mFontColor);
		cv.drawText(str, x, y+mFontAscent, pa);
	}

	//text with shadow (outline)
	public void textShadow2(String str, int x, int y) {
		pa.setColor(mFontColor & 0xff000000);
		{
			// A 3-pixel stroke under the fill forms the outline; pa keeps stroke width 3
			// afterwards.
			pa.setStyle(Paint.Style.STROKE);
			pa.setStrokeWidth(3f);
			cv.drawText(str, x, y+mFontAscent, pa);
		}
		pa.setColor(mFontColor);
		pa.setStyle(Paint.Style.FILL);
		cv.drawText(str, x, y+mFontAscent, pa);
	}

	//
	public int cxText(String str, int cx) {
		// Returns the left x that centers str on cx, using integer division: width 41 at cx 100
		// gives 80.
		return cx - stringWidth(str) / 2;
	}
	public int cyText(int cy) {
		return cy - mFontHeight / 2;
	}
	/**
	 * Measures at another size without changing the current font.
	 */
	public int cyText(int fontSize, int cy) {
		return cy - fontHeight(fontSize) / 2;
	}

	//H center
	public void textCX(String str, int x, int y) {
		int stw = stringWidth(str);
		text(str, x-stw/2, y);
	}
	public void textCX(String str, int x, int y, int argb) {
		int stw = stringWidth(str);
		text(str, x-stw/2, y, argb);
	}

	//V center
	public void textCY(String str, int x, int y) {
		// Moves up half the font height so the text's vertical middle lands on y.
		text(str, x, y-mFontHeight/2);
	}
	public void textCY(String str, int x, int y, int argb) {
		text(str, x, y-mFontHeight/2, argb);
	}

	//HV center
	public void textCXY(String str, int cx, int cy) {
		int stw = stringWidth(str);
		int fnh = fontHeight();
		text(str, cx-stw/2, cy-fnh/2);
	}
	public void textCXY(String str, int cx, int cy, int argb) {
		int stw = stringWidth(str);
		int fnh = fontHeight();
		text(str, cx-stw/2, cy-fnh/2, argb);
	}

	//right
	public void textRight(String str, int y) {
		int stw = stringWidth(str);
		// Right edge meets the part's width, in part coordinates.
		text(str, width()-stw, y);
	}
	public void textRight(String str, int y, int argb) {
		int stw = stringWidth(str);
		text(str, width()-stw, y, argb);
	}
	
	//bottom
	public void textBottom(String str, int x) {
		// The text's descent ends at the part's bottom edge.
		text(str, x, height()-fontHeight());
	}
	public void textBottom(String str, int x, int argb) {
		text(str, x, height()-fontHeight(), argb);
	}
	
	//right + bottom
	public void textRightBottom(String str) {
		int stw = stringWidth(str);
		text(str, width()-stw, height()-fontHeight());
	}
	public void textRightBottom(String str, int argb) {
		int stw = stringWidth(str);
		text(str, width()-stw, height()-fontHeight(), argb);
	}
	
	//
	void setTextColor(int argb) {
		mFontColor = argb;
	}
	void setTextColor(int r, int g, int b, int a) {
		// Each component must be 0 to 255; larger values spill into the neighbouring channel.
		mFontColor = a<<24 | r<<16 | g<<8 | b;
	}
	void setTextColor(int r, int g, int b) {
		mFontColor = 0xff000000 | (r<<16) | (g<<8) | b;
	}
	// white=ffffffff, black=ff000000
	void setTextGrayColor(int gray) {
		// gray is 0 to 255 and is copied to red, green and blue at full alpha.
		mFontColor = 0xff000000 |(gray<<16) | (gray<<8) | gray; //A+R+G+B
	}

	int fontSize() {
		return mFontSize;
	}
	/**
	 * The only place that refreshes mFontHeight and mFontAscent, so the cached metrics match pa
	 * only when the size changes through here.
	 */
	void setFontSize(int size) {
		mFontSize = size;
		pa.setTextSize(U.SP2(size));
		Paint.FontMetrics fm = pa.getFontMetrics();
		mFontHeight = (int)(-fm.ascent + fm.descent);
		mFontAscent = (int)(-fm.ascent);
	}
	
	// height of characters: ascent + descent of the font
	int fontHeight() {
		return mFontHeight;
	}
	
	int fontHeight(int size) {
		float sizebfo = pa.getTextSize();
		pa.setTextSize(U.SP2(size));
		Paint.FontMetrics fm = pa.getFontMetrics();
		// The size is restored before returning; fm already holds the measured values.
		pa.setTextSize(sizebfo);
		return (int)(-fm.ascent + fm.descent);
	}
	
	int charWidth(char ch) {
		float[] widths = new float[1];
		// Width of a single character, truncated to int.
		pa.getTextWidths(""+ch, widths);
		return (int)(widths[0]);
	}
	
	int stringWidth(String str) {
		// Truncates the measured float width.
		return (int)(pa.measureText(str));
	}
	
	int stringWidth(String str, int size) {
		float sizebfo = pa.getTextSize();
		pa.setTextSize(U.SP2(size));
		float stw = pa.measureText(str);
		pa.setTextSize(sizebfo);
		return (int)stw;
	}
	
}
