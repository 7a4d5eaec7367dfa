/*
 * Static helpers for a game-style Android app: bit-mask tests, lenient number parsing,
 * millisecond-to-frame conversion, cyclic counters, random numbers, resource loading with
 * placeholder images, image blending and scaling through UOffscreen, SharedPreferences storage of
 * arrays and maps, and window or display control. Methods that touch resources, preferences,
 * toasts or the window all go through CApp.sApp, so it must be set before any of them runs. The
 * scratch rectangles sRect and sRect0 are shared with UOffscreen's scaled draws, and sRnd with
 * sRndLastVal is shared by every random helper.
 */
package net.galbetro.kaitearu_t;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

//=======================================
//    Android Utility
//=======================================

@SuppressWarnings("deprecation")
public final class U
{
    static final boolean SIMULATOR = false;

    /**
     * DEBUG follows SIMULATOR: 1 when it is true, 0 as it stands.
     */
    static final int    DEBUG        = SIMULATOR?1:0;
    /**
     * Placeholder settings used by loadImage: an 80x30 bitmap filled with this ARGB colour, with
     * the missing name drawn centred in 13-pixel text.
     */
    static final int    NOIMG_BCKCOL = 0x500000ff;
    static final int    NOIMG_FSIZE  = 13;
    static final int    NOIMG_W      = 80;
    static final int    NOIMG_H      = 30;

    /**
     * Scratch rectangles. UOffscreen.setImageFit and setImageCrop overwrite sRect and sRect0 as
     * source and destination, so their contents hold only until the next such call.
     */
    static Rect   sRect  = new Rect();
    static Rect   sRect0 = new Rect();
    static Rect   sRect1 = new Rect();


    //---------------------------------
    //    bitmask
    //---------------------------------

    static final boolean B1( int X, int BIT_PTN ) { return (X & BIT_PTN)!=0; }
    static final boolean B0( int X, int BIT_PTN ) { return (X & BIT_PTN)==0; }

    static final boolean B1ANY( int X, int BIT_PTN ) { return (X & BIT_PTN) != 0; } // 一つでも1ならtrue
    /**
     * Example: X=0b0110 with pattern 0b0011 masks to 0b0010, which differs from the pattern, so
     * the result is true.
     */
    static final boolean B0ANY( int X, int BIT_PTN ) { return (X & BIT_PTN) != BIT_PTN; } // 一つでも0ならtrue
    static final boolean B1ALL( int X, int BIT_PTN ) { return (X & BIT_PTN) == BIT_PTN; } // 全て１ならtrue
    static final boolean B0ALL( int X, int BIT_PTN ) { return (X & BIT_PTN) == 0; } // 全て０ならtrue

    static final int B1SET( int X, int BIT_PTN ) { return X | BIT_PTN; } // ORしたものを返す
    /**
     * Example: X=0b1111 with pattern 0b0101 gives 0b1010.
     */
    static final int B0RESET( int X, int BIT_PTN ) { return ~BIT_PTN & X; } // BIT_PTN各bitを０に


    //---------------------------------
    //    String
    //---------------------------------

    /** nullまたは空文字ならtrue */
    static final boolean ku( String s ) { return s==null? true : s.length()==0; }
    /** 1文字以上あればtrue */
    static final boolean ar( String s ) { return s==null? false : s.length()!=0; }

    static final int atoi( String sdec )
    {
        // Returns 0 for null, empty, non-numeric or out-of-range input, because Integer.parseInt
        // throws NumberFormatException for all of these. A stored "0" and a bad string therefore
        // look the same.
        int r = 0;
        try { r = Integer.parseInt( sdec ); } catch( NumberFormatException e ) { }
        return r;
    }

    static final String itoa( int i ) { return Integer.toString( i ); }
    static final String itoh( int i ) { return Integer.toHexString( i ); }

    /** null以降をコピーしない文字列配列コピー */
    static final String[] createCopy( String[] src )
    {
        // The copy stops at the first null element, so {"a","b",null,"c"} yields {"a","b"}. Each
        // kept element becomes a new String object, and a null src throws NullPointerException.
        int len = src.length;

        for( int i = 0; i < len; i++ ) {
            if( src[ i ]==null ) { len = i; break; }
        }

        String[] dst = new String[ len ];

        for( int i = 0; i < len; i++ ) {
            dst[ i ] = new String( src[ i ] );
        }

        return dst;
    }


    //---------------------------------
    //    Time & Rand
    //---------------------------------

    /**
     *  ms->FPSへ変換
     *  @param  fps 1秒あたりのフレーム数
     *  @param  ms  msec
     *  @return FPS間隔
     */
    static final float FLOATms2FPS( int fps, float ms ) { return (fps*ms/1000.0f); }

    /**
     *  msec変換。
     *  @return 変換値が0になったとき1に補正
     */
    static final int INTms2FPS( int fps, int ms )
    {
        // Integer division truncates: at 30 fps, 20 ms gives 600/1000 = 0, which is raised to 1 so
        // a delay lasts at least one frame. Negative results also become 1.
        int v = fps * ms / 1000;
        return  v <= 0 ? 1 : v;
    }

    /** ms->FPSへ変換。変換値が0になっても補正しない */
    static final int INTms2FPS0( int fps, int ms ) { return  fps * ms / 1000; }

    /** FPSからmsを求める */
    static final int FPS2ms( int fps ) { return 1000/fps; }

    // ctがcycleで割り切れるときtrue
    static final boolean isCycle( int ct, int cycle ) { return (ct % cycle)==0; }

    // ct/delayを0..cycleの範囲で循環させた値を返す
    static final int valCycle( int ct, int cycle, int delay )
    { return (ct / delay) % (cycle + 1); }

    // ct/delayをfrom..toの範囲で循環させた値を返す
    static final int valCycle( int ct, int from, int to/*to>=from*/, int delay )
    { return valCycle( ct, (to-from), delay ) + from; }

    // ctに応じてa->b->a…と往復する値を返す
    static final int valGoBack( int ct, int a, int b )
    {
        // Climbs from a up to b, then descends toward a. With a=0, b=3, ct=0..6 gives
        // 0,1,2,3,2,1,0. When a equals b, dif is zero and the modulo throws ArithmeticException.
        int dif = b - a;
        int r = ct % dif;
        if( ct % (dif*2) < dif ) r += a;
        else r = b - r;
        return r;
    }

    // v0->v1->v2->v0の順で、vの次の値を返す
    static final int valLoop( int v, int v0, int v1, int v2 )
    {
        // A v that matches none of the values returns v0, just as v2 does. If values repeat, the
        // first match wins.
        return v==v0? v1 : v==v1? v2 : v0;
    }

    // v0->v1->v2->v3->v0の順で、vの次の値を返す
    static final int valLoop( int v, int v0, int v1, int v2, int v3 )
    {
        return v==v0? v1 : v==v1? v2 : v==v2? v3 : v0;
    }

    /**
     * One generator shared by every rnd call. sRndLastVal keeps the raw int of the latest draw for
     * rndl().
     */
    static Random sRnd = new Random();
    static int sRndLastVal;

    /** a~bの値 */
    static final int rnd( int a, int b )
    {
        sRndLastVal = sRnd.nextInt();
        // Masking the sign bit keeps the value non-negative before the modulo. Example: rnd(3,5)
        // reduces into 0..2, then adds 3. b must be at least a, because b == a-1 makes the divisor
        // zero.
        return (sRndLastVal & 0x7fffffff) % (b-a+1) + a;
    }

    /** 0~bの値 */
    static final int rnd( int b )
    {
        sRndLastVal = sRnd.nextInt();
        // Same masking as the two-bound form. b == -1 divides by zero.
        return (sRndLastVal & 0x7fffffff) % (b+1);
    }

    /** 最後に使われた乱数値 */
    static final int rndl() { return sRndLastVal; }

    /** ilow%~ihigh%の値 */
    static final int rndw( int v, int ilow, int ihigh )
    {
        // Scales v by a random percentage. Example: v=200, ilow=50, ihigh=150 draws r in 50..150
        // and returns 100..300. The draw also updates rndl().
        int r = rnd( ilow, ihigh );
        return v * r / 100;
    }

    /** rect矩形内側化,縮小 */
    static final Rect inset( Rect rect, int x, int y )
    {
        // Changes the passed Rect in place and returns that same object, so calls can be chained.
        // A negative x or y grows the rectangle instead of shrinking it.
        rect.left   += x;
        rect.top    += y;
        rect.right  -= x;
        rect.bottom -= y;
        return rect;
    }

    static final Rect inset( Rect rect, int xy )
    {
        // Same as the two-value form, with one amount applied to all four edges.
        rect.left   += xy;
        rect.top    += xy;
        rect.right  -= xy;
        rect.bottom -= xy;
        return rect;
    }


    //---------------------------------
    //    File
    //---------------------------------

    /** ファイルサイズを返す */
    static final long   fileLen( String file )   { return (new File(file)).length(); }
    /**
     * These take plain filesystem paths, unlike id, loadText and loadImage, which look up packaged
     * resources by name.
     */
    static final boolean fileExist( String file ){ return (new File(file)).exists(); }
    static final boolean deleteFile( String file ){ return (new File(file)).delete(); }

    static final int id( String file, String type )
    {
        // getIdentifier returns 0 when the name is not found. Any exception, such as an unset
        // CApp.sApp, also leaves 0, so callers treat 0 as missing.
        int id = 0;

        try {
            id = CApp.sApp.getResources().
                getIdentifier( file, type, CApp.sApp.getPackageName() );
        }
        catch( Exception e ) { }

        return id;
    }


    /** テキストファイル読み込み */
    static final String loadText( String file, String encoding )
    {
        return loadText( id( file, "raw"), encoding );
    }

    static final String loadText( int idRes, String encoding )
    {
        // readLine strips the line terminators, and each line is rejoined with "\n". CRLF text
        // therefore comes back with LF endings, and non-empty text always ends in a newline.
        StringBuffer sb = new StringBuffer();

        // try-with-resources closes the reader and the raw stream on both the normal and the error
        // path.
        try ( InputStream is = CApp.sApp.getResources().openRawResource( idRes );
              BufferedReader reader = new BufferedReader( new InputStreamReader(is,encoding) ) ) {

            while( true ) {
                String s = reader.readLine();
                if( s==null ) break;
                sb.append( s ).append( "\n" );
            }
        }
        catch( IOException e ) {
            // An IOException, including an unsupported encoding name, is reported through
            // CApp.err. A marker string is returned in place of partial text.
            CApp.err( "U.loadText()" );
            return  "err! U.loadText()";
        }

        return sb.toString();
    }


    //---------------------------------
    //    Image
    //---------------------------------

    /** 画像読み込み */
    static final Bitmap loadImage( String file )
    {
        try {
            // The placeholder below is used when the name has no drawable id or the lookup or
            // decode throws. A decode that returns null without throwing is returned as null.
            int id = id( file, "drawable" );

            if( id!=0 ) {
                return BitmapFactory.decodeResource( CApp.sApp.getResources(), id );
            }
        } catch( Exception e ) {}

        // 存在しない場合Offscreenを返す
        UOffscreen of = new UOffscreen( NOIMG_W, NOIMG_H );
        // Draws the requested name on the coloured placeholder so a missing asset stays visible on
        // screen.
        of.cv.drawColor( NOIMG_BCKCOL );
        of.setText( file, of.cx(file,NOIMG_FSIZE), of.cy(NOIMG_FSIZE), 0xffff0000, NOIMG_FSIZE );
        return  of.image();
    }

    static final Bitmap loadImage( int idRes )
    {
        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeResource(
                CApp.sApp.getResources(), idRes );
        }
        catch( Exception e ) {
            // Same placeholder, labelled with the numeric id. Only an exception from
            // decodeResource leads here.
            UOffscreen of = new UOffscreen( NOIMG_W, NOIMG_H );
            of.cv.drawColor( NOIMG_BCKCOL );
            String s = ""+idRes;
            of.setText( s, of.cx(s,NOIMG_FSIZE), of.cy(NOIMG_FSIZE), 0xffff0000, NOIMG_FSIZE );
            bitmap = of.image();
        }

        return  bitmap;
    }

    // バイナリデータから画像作成
    static final Bitmap binImage( byte[] data )
    {
        // Null data throws NullPointerException. Bytes that BitmapFactory cannot decode give null.
        return BitmapFactory.decodeByteArray( data, 0, data.length );
    }

    // 矩形内点
    static final boolean inRect(int x, int y, int x1, int y1, int w, int h )
    {
        // Right and bottom edges are exclusive here: x1=10, w=5 accepts x from 10 to 14.
        return x>=x1 && y>=y1 && x<x1+w && y<y1+h;
    }

    static final boolean inRect( int x, int y, Rect r )
    {
        // Unlike the x1/w form, this test includes r.right and r.bottom. That matches the
        // inclusive edges magSetRect produces.
        return x>=r.left && y>=r.top && x<=r.right && y<=r.bottom;
    }

    /** 中央位置 srcとdstの差分 */
    static final int cx( int srcW, int dstW ) { return (srcW - dstW) / 2; }
    /**
     * Offset that centres dst inside src, truncated toward zero: cx(100,30) is 35, cx(100,31) is
     * 34. The result is negative when dst is larger.
     */
    static final int cy( int srcH, int dstH ) { return (srcH - dstH) / 2; }


    //---------------------------------
    //    SP (Scaled Pixels) to Pixel
    //---------------------------------

    static final float SP2( float sizeSP )
    {
        // Converts scaled pixels to pixels using the system display metrics, which include the
        // user's font scale.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sizeSP, Resources.getSystem().getDisplayMetrics()
            );
    }

    static final int SP2( int sizeSP )
    {
        // Same conversion, truncated to int.
        return (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sizeSP, Resources.getSystem().getDisplayMetrics()
            );
    }

    /** range [0,255] に丸める */
    static final int zff( int c ) { return c < 0 ? 0 : (c > 255 ? 255 : c); }


    //---------------------------------
    //    ImageCrop
    //---------------------------------

    static public final class ResultCrop
    {
        public int x;
        public int y;
        public int w;
        public int h;
        public float magnification;
        public int mag;

        public ResultCrop( float xx, float yy, float ww, float hh, float m )
        {
            // The float results are truncated toward zero. mag stores the scale as an integer
            // percentage, so m=0.25 gives 25.
            x = (int)xx;
            y = (int)yy;
            w = (int)ww;
            h = (int)hh;
            magnification = m;
            mag = (int)(100 * m);
        }
    }

    /**
     *  転送元イメージを縦横比を保ったまま対象オブジェクト内に収め、中央に置いたときの位置・サイズ・倍率を返す。
     *
     *  @param  objWdh 対象オブジェクトのWidth (dst)
     *  @param  objHgt 対象オブジェクトのHeight (dst)
     *  @param  imgWdh 転送元イメージのWidth (src)
     *  @param  imgHgt 転送元イメージのHeight (src)
     *  @return 描画先の(x,y,w,h)と倍率
     */
    static final ResultCrop crop( float objWdh, float objHgt, float imgWdh, float imgHgt )
    {
        // Compares height/width ratios. When the image is as wide or wider relative to the target
        // (imgr <= objr), width limits the scale; otherwise height does. Example: target 200x100,
        // image 400x400 gives objr 0.5 and imgr 1.0, so mag = 100/400 = 0.25 and the image is
        // drawn at 100x100 from (50,0).
        float objr = objHgt/objWdh;
        float imgr = imgHgt/imgWdh;

        float mag = (imgr <= objr)? objWdh/imgWdh : objHgt/imgHgt;

        float dstW = imgWdh*mag;
        float dstH = imgHgt*mag;
        float dstX = (objWdh-dstW)/2;
        float dstY = (objHgt-dstH)/2;

        return new ResultCrop( dstX, dstY, dstW, dstH, mag );
    }


    //---------------------------------
    //    Magnification
    //---------------------------------

    static final int magX( int x ) { return CApp.DRAWAREA.mag*x/100; }
    /**
     * All mag helpers treat CApp.DRAWAREA.mag as a percentage and multiply before dividing.
     * Example: mag=150, y=7 gives 1050/100 = 10.
     */
    static final int magY( int y ) { return CApp.DRAWAREA.mag*y/100; }

    static final int magW( int w ) { return CApp.DRAWAREA.mag*w/100; }
    static final int magH( int h ) { return CApp.DRAWAREA.mag*h/100; }

    static final void magRect( Rect r )
    {
        // Each edge is scaled on its own, so the scaled width can differ by one from magW of the
        // original width.
        r.left   = r.left  *CApp.DRAWAREA.mag/100;
        r.top    = r.top   *CApp.DRAWAREA.mag/100;
        r.right  = r.right *CApp.DRAWAREA.mag/100;
        r.bottom = r.bottom*CApp.DRAWAREA.mag/100;
    }

    static final void magSetRect( Rect r, int x, int y, int w, int h )
    {
        // Takes a size rather than edges and makes right and bottom inclusive. Example: mag=200,
        // x=10, w=20 gives left 20 and right 20+40-1 = 59.
        r.left   = CApp.DRAWAREA.mag*x/100;
        r.top    = CApp.DRAWAREA.mag*y/100;
        r.right  = CApp.DRAWAREA.mag*w/100+r.left -1;
        r.bottom = CApp.DRAWAREA.mag*h/100+r.top  -1;
    }


    //---------------------------------
	//    ColorImage
    //---------------------------------

    /** 指定色で塗りつぶした画像作成 */
    static final Bitmap colorImage( int w, int h, int argb )
    {
        // An argb of 0 gives a fully transparent bitmap, which synthImage uses in place of a null
        // input.
        UOffscreen  of = new UOffscreen( w, h );
        of.cv.drawColor( argb );
        return  of.image();
    }

    static final Bitmap synthImagePercent( Bitmap img1, Bitmap img2, int percent )
    {
        // Maps a percentage to a 0..255 alpha with integer division: 50 gives 12750/100 = 127.
        int alpha = percent * 255 / 100;
        return synthImage( img1, img2, alpha );
    }

    /**
     * 画像合成.
     * 両方ともnullの場合はnull(エラー)を返す。
     * 片方null場合は透明画像に置き換えて合成される。
     */
    static final Bitmap synthImage( Bitmap img1, Bitmap img2, int alpha )
    {
        if( img1==null )
        {
            if( img2==null ) {
                CApp.warn( "U.synthImage(null,null)" );
                return  null;
            }

            img1 = colorImage( img2.getWidth(), img2.getHeight(), 0 );
        }

        if( img2==null )
        {
            img2 = colorImage( img1.getWidth(), img1.getHeight(), 0 );
        }

        int w1 = img1.getWidth();
        int h1 = img1.getHeight();

        int w2 = img2.getWidth();
        int h2 = img2.getHeight();

        int w,h;

        // The canvas takes the larger width and the larger height, and each image is centred in
        // it. Example: img1 100x50 and img2 60x80 give a 100x80 canvas, with img1 at (0,15) and
        // img2 at (20,0).
        if( w1 > w2 ) w = w1; else w = w2;
        if( h1 > h2 ) h = h1; else h = h2;

        UOffscreen  of = new UOffscreen( w, h );

        // img1 is drawn with the fresh Paint's default opacity before setAlpha. Only img2 is
        // blended with alpha over it, so the order of these three calls matters.
        of.cv.drawBitmap( img1, cx(w,w1), cy(h,h1), of.pa );
        of.pa.setAlpha( alpha );
        of.cv.drawBitmap( img2, cx(w,w2), cy(h,h2), of.pa );

        return  of.image();
    }


    //---------------------------------
    //    Zoom
    //---------------------------------

    /** 現在の画像を新たな%のサイズで画像化 */
    static final Bitmap zoomImage( Bitmap bmp, int percent )
    {
        // Creates a bitmap at percent of the source size; setImageFit at 100 then stretches the
        // whole source onto it. Example: 200x100 at 50% gives 100x50. A percent that yields a zero
        // dimension makes createBitmap throw.
        UOffscreen  of = new UOffscreen(
            bmp.getWidth() * percent / 100,
            bmp.getHeight() * percent / 100 );
        of.setImageFit( bmp, 100 );
        return  of.image();
    }


    //---------------------------------
    //    SaveData
    //---------------------------------

    static final SharedPreferences getPrefs( String file )
    {
        // Each name opens its own private preferences file in the app's context.
        return CApp.sApp.getSharedPreferences( file, Context.MODE_PRIVATE );
    }

    static final String[] getStringArray( SharedPreferences pref, String key )
    {
        // Arrays are stored as a count under key plus one entry per element under key[0], key[1]
        // and so on. A missing count gives an empty array, and a missing element reads as "".
        int     len = pref.getInt( key, 0 );
        String s[] = new String[ len ];
        for( int i = 0; i < len; i++ )
        {
            s[ i ] = pref.getString( key + "[" + i + "]", "" );
        }

        return  s;
    }

    static final void putArray( SharedPreferences.Editor e, String key, String[] s )
    {
        // A null array stores a count of 0. Writing stops at the first null element, as createCopy
        // does. Entries left over from a longer earlier write stay in the file but are never read,
        // because the count limits reads.
        int len = 0;
        if( s!=null ) len = s.length;

        for( int i = 0; i < len; i++ ) {
            if( s[ i ]==null ) { len = i; break; }
        }

        e.putInt( key, len );

        for( int i = 0; i < len; i++ ) {
            e.putString( key + "[" + i + "]", s[ i ] );
        }
    }

    static final int[] getIntArray( SharedPreferences pref, String key )
    {
        // Same key[i] layout as the string array, with missing elements reading as 0.
        int     len = pref.getInt( key, 0 );
        int s[] = new int[ len ];
        for( int i = 0; i < len; i++ )
        {
            s[ i ] = pref.getInt( key + "[" + i + "]", 0 );
        }

        return  s;
    }

    static final void putArray( SharedPreferences.Editor e, String key, int[] s )
    {
        int len = 0;
        // A null array stores a count of 0; every element of a non-null array is written.
        if( s!=null ) len = s.length;

        e.putInt( key, len );

        for( int i = 0; i < len; i++ ) {
            e.putInt( key + "[" + i + "]", s[ i ] );
        }
    }

    static final void putIntHashMap( SharedPreferences.Editor e, String key, HashMap<String,Integer> hm )
    {
        // Each entry is stored as "key:value" in HashMap iteration order, so the index of an entry
        // can change between saves. Readers split at the first ':', so keys containing ':' do not
        // survive a round trip, while values keep their colons.
        int len = hm.size();
        e.putInt( key, len );

        Iterator<String> it = hm.keySet().iterator();
        int i = 0;
        while( it.hasNext() )
        {
            Object o = it.next();
            e.putString( key + "[" + i + "]", o+":"+hm.get(o) );
            i++;
        }
    }

    /**
     * Same encoding as putIntHashMap. A null value is written as the text "null" and reads back as
     * that string.
     */
    static final void putStringHashMap( SharedPreferences.Editor e, String key, HashMap<String,String> hm )
    {
        int len = hm.size();
        e.putInt( key, len );

        Iterator<String> it = hm.keySet().iterator();
        int i = 0;
        while( it.hasNext() )
        {
            Object o = it.next();
            e.putString( key + "[" + i + "]", o+":"+hm.get(o) );
            i++;
        }
    }

    static final HashMap<String,Integer> getIntHashMap( SharedPreferences pref, String key )
    {
        // Each entry is split at its first ':' and the value is parsed with atoi, so a non-numeric
        // value becomes 0. An entry with no colon, including a missing one read as "", makes
        // substring(0,-1) throw StringIndexOutOfBoundsException.
        int len = pref.getInt( key, 0 );

        HashMap<String,Integer> hm = new HashMap<String,Integer>();

        for( int i = 0; i < len; i++ )
        {
            String s = pref.getString( key + "[" + i + "]", "" );
            int sep = s.indexOf( ':' );
            String putkey = s.substring( 0, sep );
            String val = s.substring( sep + 1, s.length() );
            hm.put( putkey, atoi(val) );
        }

        return  hm;
    }

    static final HashMap<String,String> getStringHashMap( SharedPreferences pref, String key )
    {
        // Same split as getIntHashMap, but the text after the first ':' is kept as the value.
        int len = pref.getInt( key, 0 );

        HashMap<String,String> hm = new HashMap<String,String>();

        for( int i = 0; i < len; i++ )
        {
            String s = pref.getString( key + "[" + i + "]", "" );
            int sep = s.indexOf( ':' );
            String putkey = s.substring( 0, sep );
            String cont = s.substring( sep + 1, s.length() );
            hm.put( putkey, cont );
        }

        return  hm;
    }

    static final Object[] hashMap2Array( HashMap<?,?> hm )
    {
        // Returns only the values, in the map's iteration order; the keys are dropped.
        int  len = hm.size();
        Object[] arry = new Object[ len ];

        Iterator<?> it = hm.keySet().iterator();
        int i = 0;
        while( it.hasNext() )
        {
            Object o = it.next();
            arry[ i ] = hm.get( o );
            i++;
        }

        return  arry;
    }


    //---------------------------------
    //    WWW
    //---------------------------------

    static final void launchWWW( String url )
    {
        // Opens the URI with ACTION_VIEW. startActivity throws ActivityNotFoundException if no
        // installed app handles it.
        Uri uri = Uri.parse( url );
        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
        CApp.sApp.startActivity( intent );
    }


    //---------------------------------
    //    Toast
    //---------------------------------

    static final void toastLong( String s )
    {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText( CApp.sApp, s, Toast.LENGTH_LONG ).show();
    }

    static final void toastShort( String s )
    {
        Toast.makeText( CApp.sApp, s, Toast.LENGTH_SHORT ).show();
    }


    //---------------------------------
    //    Display
    //---------------------------------

    static final int screenWidth() { return CApp.sApp.getWindow().getWindowManager().getDefaultDisplay().getWidth(); }
    static final int screenHeight() { return CApp.sApp.getWindow().getWindowManager().getDefaultDisplay().getHeight(); }

    static final void hideTitleBar()
    {
        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws an AndroidRuntimeException.
        CApp.sApp.requestWindowFeature( Window.FEATURE_NO_TITLE );
        CApp.sApp.requestWindowFeature( Window.FEATURE_PROGRESS );
    }

    static final void hideStatusBar()
    {
        // Full-screen flag set in both the flags and the mask, so only that bit changes.
        CApp.sApp.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
    }

    static final void setDeviceSleep( boolean yes )
    {
        // true clears FLAG_KEEP_SCREEN_ON so the device may sleep; false adds it to keep the
        // screen on.
        if( yes ) CApp.sApp.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        else CApp.sApp.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    static final boolean portrait()
    {
        // Configuration can also report an undefined orientation, so portrait() and landscape()
        // may both be false.
        return CApp.sApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    static final boolean landscape()
    {
        return CApp.sApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    static final void setPortrait()
    {
        CApp.sApp.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    static final void setLandscape()
    {
        CApp.sApp.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
    }

}
