/*
 * Wraps an ARGB_8888 bitmap with a Canvas and one anti-aliased Paint that every draw shares. Text
 * size, colour or alpha left on pa by one call, such as synthImage's setAlpha, carries into the
 * next. Callers draw through the set methods or directly via cv and pa, then take the result from
 * image(). Scaled draws fill U.sRect and U.sRect0 as source and destination, so they share that
 * scratch state with U.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

//=======================================
//    Offscreen
//=======================================

final class UOffscreen
{
    int     w;
    int     h;

    Bitmap  offscrn;
    Canvas  cv;
    Paint   pa;

    /** Offscreenイメージ作成 */
    UOffscreen( int ww, int hh )
    {
        w        = ww;
        h        = hh;
        // Bitmap.createBitmap throws IllegalArgumentException when a width or height is zero or
        // negative.
        offscrn  = Bitmap.createBitmap( ww, hh, Bitmap.Config.ARGB_8888 );
        cv       = new Canvas( offscrn );
        pa       = new Paint();
        pa.setAntiAlias( true );
    }

    Bitmap image() { return offscrn; }

    /** 画像表示 */
    void setImage( Bitmap bmp, int x, int y )
    {
        cv.drawBitmap( bmp, x, y, pa );
    }

    void setImage( Bitmap bmp )
    {
        // Centres the bitmap. A bitmap larger than the offscreen gets negative offsets and is
        // clipped on every side.
        cv.drawBitmap( bmp, U.cx(w,bmp.getWidth()), U.cy(h,bmp.getHeight()), pa );
    }

    /** 画像表示(fit%) */
    void setImageFit( Bitmap bmp, int percent )
    {
        U.sRect.left = U.sRect.top = 0;
        U.sRect.right = bmp.getWidth();
        U.sRect.bottom = bmp.getHeight();

        // Stretches the whole bitmap into a centred box at percent of the offscreen size, ignoring
        // aspect ratio. Example: a 100x50 offscreen at 50% draws into 50x25 at (25,12).
        if( percent==100 )
        {
            U.sRect0.left   = U.sRect0.top   = 0;
            U.sRect0.right  = w;
            U.sRect0.bottom = h;
        }
        else
        {
            int bw = w * percent / 100;
            int bh = h * percent / 100;

            U.sRect0.left   = U.cx( w, bw );
            U.sRect0.top    = U.cy( h, bh );
            U.sRect0.right  = U.sRect0.left + bw;
            U.sRect0.bottom = U.sRect0.top  + bh;
        }

        cv.drawBitmap( bmp, U.sRect, U.sRect0, pa );
    }

    /** 画像表示(crop%) */
    void setImageCrop( Bitmap bmp, int percent )
    {
        U.sRect.left = U.sRect.top = 0;
        U.sRect.right = bmp.getWidth();
        U.sRect.bottom = bmp.getHeight();

        // crop works out the aspect-preserving fit of the bitmap inside the offscreen.
        U.ResultCrop rslt = U.crop( w, h, U.sRect.right, U.sRect.bottom );

        if( percent==100 )
        {
            U.sRect0.left   = rslt.x;
            U.sRect0.top    = rslt.y;
            U.sRect0.right  = rslt.x + rslt.w;
            U.sRect0.bottom = rslt.y + rslt.h;
        }

        // The fitted size is scaled by percent and re-centred. Example: a 200x100 offscreen and a
        // 400x400 bitmap fit at 100x100, so 50% draws 50x50 at (75,25).
        int bw = rslt.w * percent / 100;
        int bh = rslt.h * percent / 100;

        U.sRect0.left   = U.cx( w, bw );
        U.sRect0.top    = U.cy( h, bh );
        U.sRect0.right  = U.sRect0.left + bw;
        U.sRect0.bottom = U.sRect0.top  + bh;

        cv.drawBitmap( bmp, U.sRect, U.sRect0, pa );
    }

    /** テキスト表示 */
    void setText( String s, int x, int y, int argb, int size )
    {
        // These settings stay on the shared pa after the call.
        pa.setTextSize( size );
        pa.setColor( argb );
        pa.setStyle( Paint.Style.FILL );

        Paint.FontMetrics fm = pa.getFontMetrics();
        // drawText takes a baseline, and ascent is negative, so subtracting it lowers the baseline
        // until the top of the glyphs sits at y.
        cv.drawText( s, x, -fm.ascent + y, pa );
    }

    /** x center */
    int cx( String s, int size )
    {
        // Measures at the given size, which must match the size later passed to setText for the
        // centring to hold.
        pa.setTextSize( size );
        int tw = (int)pa.measureText( s );
        return U.cx( w, tw );
    }

    /** y center */
    int cy( int size )
    {
        pa.setTextSize( size );
        Paint.FontMetrics fm = pa.getFontMetrics();
        // Line height is ascent plus descent, and the result is the top offset for setText.
        // Example: h=30 and fh=15 give 7.
        int fh = (int)(-fm.ascent + fm.descent);
        return (h - fh)/2;
    }
}
