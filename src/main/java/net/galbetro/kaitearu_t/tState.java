/*
 * Per-view text state of CTextVP: wait bits, display attributes, the <clr> fade settings, the <wa>
 * countdown and the current font size and colour, all read and written directly by the view.
 */
package net.galbetro.kaitearu_t;

final class tState
{
    int     attr;               // 0x04: 次のウェイトまで一度に表示, 0x4000: 影付き文字
    int     waitState;          // 0x01 click, 0x02 <wa>, 0x04 wipe, 0x20 backlog, 0x80 menu, 0x100 clr fade, 0x400 ending
    int     tagClrKind;         // 引数無し<clr>の種別 (0:即時 1:フェード)
    int     tagFd = 32;         // <clr>フェードの1フレームあたりのアルファ減少量
    int     wa;                 // <wa>の残りフレーム数
    int     size = CViewPartsText.DFLT_FONT_SIZE;  // 文字サイズ
    int     r = 255, g = 255, b = 255;              // 文字色
}
