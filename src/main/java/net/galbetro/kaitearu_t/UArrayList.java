/*
 * ArrayList whose get returns null for a bad index instead of throwing, with helpers for the last
 * element, inclusive-range removal, and contains/indexOf under other names. lastObject relies on
 * that lenient get.
 */
package net.galbetro.kaitearu_t;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings({ "serial", "rawtypes" })
final class UArrayList<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1L;

	UArrayList() { super(); }
	UArrayList( Collection<? extends E> c ) { super( c ); }
	UArrayList( int initialCapacity ) { super( initialCapacity ); }

	/** range over is return null */
    @Override
    public E get( int idx )
    {
        // Because null marks a bad index, a stored null element cannot be told apart from an
        // out-of-range one.
        E e = null;
        try   { e = super.get( idx ); }
        catch( Exception ex ) { }
        return  e;
    }

	public E lastObject()
	{
		int s = size();
		return  s==0? null : get( s-1 );
	}

	@SuppressWarnings("unchecked")
    @Override
	public UArrayList<E> clone() { return (UArrayList<E>)super.clone(); }
	public int lastIndex() { return size()-1; }

	public void remove( int from, int to )
	{
	    // to is inclusive: remove(2,4) drops indices 2, 3 and 4. When to < from, only the element
	    // at from is removed.
	    int i = to + 1;
	    if( from < i ) removeRange( from, i );
	    else remove( from );
	}

	/** 指定index以降 num数だけ削除 */
	public void removeSize( int idx, int num )
	{
	    // removeRange throws IndexOutOfBoundsException when idx+num runs past size().
	    removeRange( idx, idx+num );
	}

	/** 包含確認（無いならfalse） */
	public boolean exist( E AObj ) { return contains(AObj); }

	/** index取得（無いなら-1） */
	public int index( E AObj ) { return indexOf(AObj); }
}
