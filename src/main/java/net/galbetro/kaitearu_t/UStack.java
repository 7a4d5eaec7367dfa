/*
 * Fixed ring of ints used as a stack. push writes at rp and advances; pop steps back, returns that
 * slot and refills it with the initial value. More pushes than the capacity overwrite the oldest
 * entries, and a pop past the stored entries returns the initial value.
 */
package net.galbetro.kaitearu_t;

//========================================
//    Ring Stack
//
//    指定容量で循環でpush/popするスタック
//========================================

final class UStack
{
    int[]   vs;
    int     rp;
    int     iniV;
    int     numMask;

    /**
     * 循環スタック生成
     *  @param  numRingArray 容量(2^n)
     *  @param  iniValue 初期値
     */
    UStack( int numRingArray, int iniValue )
    {
        iniV = iniValue;
        vs   = new int[ numRingArray ];
        // The mask works as a modulo only when the capacity is a power of two: capacity 8 gives
        // mask 7, so rp 8 wraps to 0.
        numMask = numRingArray - 1;
        reset();
    }

    public void reset()
    {
        for( int i = 0; i <= numMask; i++ ) {
            vs[ i ] = iniV;
        }

        rp = 0;
    }

    public void push( int val )
    {
        vs[ rp++ ] = val;
        rp &= numMask;
    }

    public int pop()
    {
        rp--;
        // Stepping back from 0 gives -1, and -1 & 7 = 7, so pop wraps to the last slot.
        rp &= numMask;
        int r = vs[ rp ];
        vs[ rp ] = iniV;

        return r;
    }
}
