/*
 * Base for a drawable, touchable rectangle inside a CView. It holds a position and size, an
 * inclusive clip rectangle, a draw level and its own Paint, and offers drawing helpers.
 * Constructing a part only records its view; CView.addParts puts it in the list that drives
 * main(), draw() and the touch hooks, and dealloc() takes it out again. The helpers draw through
 * cv, which CView sets only while drawing this part, so they belong in draw(). Most helpers change
 * the Paint pa and leave it changed.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

/*
CViewParts is a part of a CView.

The clip area of the part is mClipRect; the part draws
from 0,0 within its Width * Height.

Interface for CView
- add the part with a level (back, normal, front). main() is called every frame.
- draw(). View canvas is already clipped, just use it to draw.
 */

public class CViewParts {
  static final int DEBUG = 0; //1:debug

  static final boolean YES = true;
  static final boolean NO = false;

  static final boolean DFLT_ANTIALIAS  = YES;

  /**
   * Levels are 100 apart; addParts keeps parts in ascending level, so LV_FRONT parts draw last and
   * get touches first.
   */
  static final int LV_BACK = 100;
  static final int LV_NORMAL = 200;
  static final int LV_FRONT = 300;

  /**
   * One scratch Rect for every part's rectangle helpers; set_sRect overwrites it on each call.
   */
  static Rect sRect = new Rect(); //shared
  /**
   * Dash pattern for dotRect: 1 pixel on, 1 pixel off.
   */
  static final float[] HASEN = {1f, 1f};

  CApp app;

  Canvas cv;
  Paint pa;

  String mName = "";
  CView mV;
  int mX, mY, mW, mH;
  int mLevel = LV_NORMAL;
  boolean mVisible = YES;
  /**
   * Right and bottom are inclusive: setSize(10,20,100,50) gives left 10, top 20, right 109, bottom
   * 69. CView uses it for clipping and touch hit-tests.
   */
  Rect  mClipRect = new Rect();
  /**
   * Set only by the CViewParts(CView) constructor; CView.eventSizeFixed uses it once to add the
   * view's size, then clears it.
   */
  boolean doSizeDecision = false;

  int mValue;

  //------------------------------------
  //static method
  static void dp(String text) { CApp.dp(text); }
  static void dp(String fmt, String[] args) { CApp.dp(fmt, args); }
  static void ev(String text) { CApp.ev(text); }
  static void info(String text) { CApp.info(text); }
  static void err(String text) { CApp.err(text); }
  static void warn(String text) { CApp.warn(text); }
  static void log(String text) { CApp.log(text); }
  static void dpool(String msg) { CApp.dpool(msg); }

  //------------------------------------
  //constructor
  public CViewParts() {
    app = CApp.sApp;
    // With no view, mV stays null and the size stays 0, so dealloc() has nothing to detach from.
    initCViewParts(null);
  }
  public CViewParts(CView v) {
    app = CApp.sApp;
    initCViewParts(v);
    // The view may not be measured yet, giving 0 by 0 here; doSizeDecision lets eventSizeFixed add
    // the real size later.
    setSize(v);
    doSizeDecision = true;
  }
  public CViewParts(CView v, int x, int y, int w, int h) {
    app = CApp.sApp;
    initCViewParts(v);
    setSize(x, y, w, h);
  }

  //
  private void initCViewParts(CView v) {
    mV = v;
    //
    pa = new Paint();
    pa.setAntiAlias(DFLT_ANTIALIAS);
  }

  //
  public void dealloc() {
    if (mV != null) {
      mV.listOutParts(this);
    }
  }

  //---------------------------------------------
  //you should override
  protected void main() {}
  /**
   * Called by CView each frame for visible parts, with cv clipped and translated to the part.
   */
  protected void draw() {}
  /**
   * Coordinates are relative to the clip rectangle's top-left; returning true makes this part
   * receive the following move and up events.
   */
  protected boolean eventTouchDown(int x, int y) { return NO; }
  protected void eventTouchUp(int x, int y, boolean doubletap) {}
  protected void eventTouchMove(int x, int y) {}

  //---------------------------------------------
  public void setName(String name) {
    mName = name;
  }

  public String name() {
    return mName;
  }

  //---------------------------------------------
  public void setValue(int value) {
    mValue = value;
  }

  public int value() {
    return mValue;
  }

  //---------------------------------------------
  public void setVisible(boolean yes) {
    mVisible = yes;
  }

  public boolean visible() {
    return mVisible;
  }

  //---------------------------------------------
  public void setSize(CView v) {
    setSize(0, 0, v.width(), v.height());
  }

  public void setSize(int x, int y, int w, int h) {
    mX = x; mY = y; mW = w; mH = h;
    mClipRect.left = x;
    mClipRect.top = y;
    mClipRect.right = x + w - 1;
    mClipRect.bottom = y + h - 1;
  }

  /**
   * Shrinks the part by dx on left and right and by dy on top and bottom: x=0, w=100, dx=5 gives
   * x=5, w=90. Negative values grow it.
   */
  public void insetSize(int dx, int dy) {
    mX += dx; mY += dy; mW -= dx*2; mH -= dy*2;
    U.inset(mClipRect, dx, dy);
  }

  //---------------------------------------------
  public CView view() {
    return mV;
  }

  public int width() {
    return mW;
  }

  public int height() {
    return mH;
  }

  //---------------------------------------------
  //Set Anti-Aliasing
  public void setAntiAlias(boolean yes) {
    pa.setAntiAlias(yes);
  }

  //
  public void setColor(int argb) {
    pa.setColor(argb);
  }

  //
  public void setPenWidth(int width) {
    pa.setStrokeWidth(width);
  }

  //text drawing
  public void text(String text, int x, int y, int argb, int size) {
    // y is the text's top: the font ascent is negative, so y - fm.ascent is the baseline below y.
    // Only the text size is restored afterwards; color and style stay as set.
    float sizebfo = pa.getTextSize();
    pa.setTextSize( U.SP2(size) );
    pa.setColor(argb);
    pa.setStyle(Paint.Style.FILL);
    Paint.FontMetrics fm = pa.getFontMetrics();
    cv.drawText(text, x, y - fm.ascent, pa);
    pa.setTextSize(sizebfo);
  }

  //
  private void set_sRect(int x, int y, int w, int h) {
    sRect.left = x;
    sRect.top = y;
    sRect.right = x + w - 1;
    sRect.bottom = y + h - 1;
  }

  //rect drawing
  // w,h = width
  public void fill(int x, int y, int w, int h, int argb) {
    // Coordinates are part-relative, since the canvas is already translated.
    set_sRect(x, y, w, h);
    pa.setColor(argb);
    pa.setStyle(Paint.Style.FILL);
    cv.drawRect(sRect, pa);
  }

  //rect drawing
  // w,h = axis
  public void rect(int x, int y, int w, int h, int argb) {
    set_sRect(x, y, w, h);
    pa.setColor(argb);
    pa.setStyle(Paint.Style.STROKE);
    pa.setStrokeWidth(1f);
    cv.drawRect(sRect, pa);
  }

  //progress
  // w,h = axis
  public void progress(int x, int y, int w, int h, int percent) {
    // Draws a translucent shadow, a white frame of two overlapping 1-pixel rectangles, a red bar
    // and nine tick marks. With x=0 and w=104, xc=2 and wc=100, so the ticks fall at 12, 22, up to
    // 92.
    pa.setStrokeWidth(1f);

    //shadow
    pa.setStyle(Paint.Style.FILL);
    set_sRect(x-1, y-1, w+3, h+3);
    pa.setColor(0x90000000);
    cv.drawRect(sRect, pa);

    //back
    pa.setStyle(Paint.Style.STROKE);
    pa.setColor(0xffffffff);
    set_sRect(x, y+1, w, h-2);
    cv.drawRect(sRect, pa);
    set_sRect(x+1, y, w-2, h);
    cv.drawRect(sRect, pa);

    //
    int xc = x+2;
    int yc = y+2;
    int wc = w-4;
    int hc = h-3;
    // percent runs from 0 to 100. For example, w=104 gives wc=100, and percent=50 gives wd=50.
    // Values above 100 draw past the frame.
    int wd = wc * percent / 100;

    //progress
    pa.setStyle(Paint.Style.FILL);
    set_sRect(xc, yc, wd, hc);
    pa.setColor(0xffff2000);
    cv.drawRect(sRect, pa);

    //split line
    pa.setColor(0x80000000);
    yc = yc - 1;
    hc = hc + 1;
    for (int i=1; i<10; i++) {
      int xx = (wc * i / 10) + xc;
      cv.drawLine(xx, yc, xx, yc+hc, pa);
    }
  }
  public void dotRect(int x, int y, int w, int h, int argb) {
    dotRect(x, y, w, h, argb, HASEN);
  }
  public void dotRect(int x, int y, int w, int h, int argb, float[] hasen) {
    set_sRect(x, y, w, h);
    pa.setColor(argb);
    pa.setStyle(Paint.Style.STROKE);
    pa.setStrokeWidth(1f);
    // A new DashPathEffect for each call, removed afterwards so later strokes with pa are solid.
    pa.setPathEffect(new DashPathEffect(hasen, 0f));
    cv.drawRect(sRect, pa);
    pa.setPathEffect(null);
  }

  //image bitmap drawing
  void image(Bitmap bm, int x, int y) {
    if (bm != null) {
      // Drawn with pa, so its current alpha and anti-alias setting apply.
      cv.drawBitmap(bm, x, y, pa);
    }
  }
  void image(Bitmap bm) {
    if (bm != null) {
      cv.drawBitmap(bm, 0, 0, pa);
    }
  }

  //mark drawing: '+', 'x', otherwise a diamond
  public void mark(int x, int y, int radius, int argb, char type) {
    pa.setColor(argb);
    // radius is halved, so it is the mark's full width: radius 10 draws from x-5 to x+5. Stroke
    // width comes from pa as it stands.
    int r = radius / 2;
    if (type == '+') {
      cv.drawLine(x-r, y, x+r, y, pa);
      cv.drawLine(x, y-r, x, y+r, pa);
    } else if (type == 'x') {
      cv.drawLine(x-r, y-r, x+r, y+r, pa);
      cv.drawLine(x+r, y-r, x-r, y+r, pa);
    } else {
      cv.drawLine(x, y-r, x-r, y, pa);
      cv.drawLine(x-r, y, x, y+r, pa);
      cv.drawLine(x, y+r, x+r, y, pa);
      cv.drawLine(x+r, y, x, y-r, pa);
    }
  }

}
