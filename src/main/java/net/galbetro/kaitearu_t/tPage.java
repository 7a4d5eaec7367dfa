/*
 * Parsed data for one page: up to ten link targets with parallel condition name, kind and value
 * arrays, and tag strings whose first element is the page name.
 */
package net.galbetro.kaitearu_t;

final class tPage
{
    static final int CTXT_PAGE_MENU_MAX = 10;

    int     linkType;   // 2: toPageが "リンク先:メニュー文字列" 形式
    String  toPage[] = new String[ CTXT_PAGE_MENU_MAX ];
    String  condName[] = new String[ CTXT_PAGE_MENU_MAX ]; // condition name
    int     cond[] = new int[ CTXT_PAGE_MENU_MAX ]; // condition kind
    int     condVal[] = new int[ CTXT_PAGE_MENU_MAX ]; // condition value

    String  tagArry[];

    String name() { return tagArry[ 0 ]; }

    /** リンク先ページ名 */
    String linkName( int idx ) {
        // For linkType 2, "next:Go on" gives "next". An entry without a colon is returned whole.
        if( linkType!=2 ) return toPage[idx];
        int i = toPage[idx].indexOf( ':' );
        return  i==-1? toPage[idx] : toPage[idx].substring( 0, i );
    }

    /** メニュー文字列 */
    String linkMenuStr( int idx ) {
        // Splits whatever the linkType: "next:Go on" gives "Go on". An entry without a colon is
        // returned whole.
        int i = toPage[idx].indexOf( ':' );
        return  i==-1? toPage[idx] : toPage[idx].substring( i + 1 );
    }
}
