/*
 * Mutable rectangle stored as top-left corner plus width and height, converting to and from
 * android.graphics.Rect, whose right and bottom are edge coordinates.
 */
package net.galbetro.kaitearu_t;

import android.graphics.Rect;

/** 左上(x,y)と幅w,高さhで表す矩形 */
final class URect
{
    int x;
    int y;
    int w;
    int h;

    URect() { }
    URect( int xx, int yy, int ww, int hh ) { x = xx; y = yy; w = ww; h = hh; }
    URect( Rect r ) { set(r); }
    URect( URect r )
    {
        x = r.x;
        y = r.y;
        w = r.w;
        h = r.h;
    }

    public void inset( int xx, int yy )
    {
        x += xx;
        y += yy;
        // Moves the corner in by xx and yy and shrinks the size by twice those amounts, keeping
        // the centre fixed.
        w -= xx*2;
        h -= yy*2;
    }

    public void inset( int xy )
    {
        x += xy;
        y += xy;
        w -= xy*2;
        h -= xy*2;
    }

    public void copy( URect r )
    {
        // Copies this rectangle into r, not from it.
        r.x = x;
        r.y = y;
        r.w = w;
        r.h = h;
    }

    public void set( int xx, int yy, int ww, int hh )
    {
        x = xx;
        y = yy;
        w = ww;
        h = hh;
    }

    public void set( Rect r )
    {
        x = r.left;
        y = r.top;
        // Example: Rect(10,20,50,60) becomes x=10, y=20, w=40, h=40. createRect reverses this
        // conversion.
        w = r.right  - r.left;
        h = r.bottom - r.top;
    }

    public Rect createRect()
    {
        return new Rect( x, y, x+w, y+h );
    }
}
