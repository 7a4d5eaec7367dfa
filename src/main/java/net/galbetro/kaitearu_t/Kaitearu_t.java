/*
 * Application entry that opens on the Title unit. It handles two debug items in the options menu:
 * MENU_DEBUG_CLR clears the debug view when one is attached, and MENU_DEBUG calls
 * CTextAdVP.prefsAllClear. All other items go to the base class.
 */
package net.galbetro.kaitearu_t;

import android.view.Menu;
import android.view.MenuItem;

public class Kaitearu_t extends CApp {

	//======================================================
	// デバッグ用メニュー
	// 
	private static final int MENU_DEBUG = 3;
	private static final int MENU_DEBUG_CLR = 2;

	static final String TITLE_BGM = "mp30023";

	@Override
    protected void init() {
		changeUnit(Title.class);
    }

	@Override
	protected void dealloc() {
	}

	@Override
	protected void eventSuspend() {
	}
	@Override
	protected void eventResume() {
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Items handled here report true; only the default branch takes the base class's answer.
    	boolean ret = true;
        switch (item.getItemId()) {

        case MENU_DEBUG_CLR:{
        	// With no debug view, or no view behind it, the item is still reported as handled but
        	// nothing is cleared.
        	if (sDbgVP == null || sDbgVP.mV == null) {
        		break;
        	}
        	// debug
        	sDbgVP.clr();
        	}break;
        case MENU_DEBUG:
        	CTextAdVP.prefsAllClear();
        	break;
            
        default:
        	ret = super.onOptionsItemSelected(item);
        	break;
        }
   		return ret;
    }
	
} /* Kaitearu_t.java */
