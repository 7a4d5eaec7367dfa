/*
 * Timer task that fades out stopping BGM players. Each tick lowers each queued play's volume by
 * its remaining count and releases the players that reach zero. The timer stops on a tick that
 * finds the queue empty.
 */
package net.galbetro.kaitearu_t;

import java.util.TimerTask;

final class TaskVolumeControlBGM extends TimerTask {
	CApp app = CApp.sApp;

	@Override //TimerTask
	public void run(){
		if (app.mStopList.size() > 0) {
			
		    // Walks backwards so that removing the current entry doesn't skip the next one.
		    for (int i=app.mStopList.size()-1; i>=0; i--) {
		    	CSoundBGM.Play play = app.mStopList.get(i);

		    	play.mStopFadeCounter--;
		    	if (play.mStopFadeCounter <= 0) {
		    		play.mPlayer = CSoundBGM.purgePlayer(play.mPlayer);
		    		app.mStopList.remove(play);
		    	}
		    	else {
		    		// For example, with a count of 10 and a counter of 4, the volume is 0.4 of the
		    		// default.
		    		float vol = CSoundBGM.defaultVolume()*play.mStopFadeCounter/play.mStopFadeCount;
		    		play.setVolume(vol);
		    	}
		    }
		}
		else {
			CSoundBGM.volumeControlBGMTaskStop(app);
		}
	}
}
