/*
 * Plays named raw audio resources through MediaPlayer, one Play object per started sound, and lets
 * each CSoundBGM owner control only the Play whose serial it keeps in mSerialRef. Every started
 * Play sits in the app-wide mPlayList, which findPlay scans by serial. Stopping removes it from
 * that list and either releases the player at once or hands it to app.mStopList and the shared 100
 * ms volume timer for a fade. suspend and resume carry endlessly looping sounds through
 * app.mSuspendList. Static fields hold the serial counter, the live MediaPlayer count and the
 * default volume shared by all owners.
 */
package net.galbetro.kaitearu_t;

import android.media.MediaPlayer;

import java.util.Timer;

public class CSoundBGM {
	CApp app;
	/**
	 * Serial of the Play this owner last started. It is 0 (INVALID_SERIAL) before any start or
	 * after a failed one, so findPlay returns null and every per-owner call does nothing.
	 */
	int mSerialRef;
	/**
	 *  音源1つ分の再生管理クラス
	 */
	class Play implements MediaPlayer.OnCompletionListener {
		/**
		 * Unique per constructed Play through sSerialCounter, and copied by clone, so a sound
		 * restarted by resume still matches its owner's mSerialRef.
		 */
		int mSerial;	// 内部シリアル
		String mFile;	// リソースファイル名(拡張子無)
		/**
		 * -1 loops forever. A positive count is decremented in onCompletion.
		 */
		int mLoopTimes;	// ループ再生回数
		MediaPlayer mPlayer;
		/**
		 * Both set by stop(fadeTime). For the default 2000 ms both start at 2000 / 100 = 20 ticks.
		 */
		int mStopFadeCount;	// フェードアウト回数
		int mStopFadeCounter;	// フェードアウトカウンタ
		
		/*********************************************************
		 * 機能 : 自身のクローンを作成
		 * *********************************************************/
		@Override
		protected Play clone() {
			// Copies the fields, including the same MediaPlayer reference, without starting
			// anything or adding to mPlayList. suspend uses it to keep the file name, loop count
			// and serial of a looping sound.
			Play pl = new Play();
			pl.mSerial = mSerial;
			pl.mFile = mFile;
			pl.mLoopTimes = mLoopTimes;
			pl.mPlayer = mPlayer;
			pl.mStopFadeCount = mStopFadeCount;
			pl.mStopFadeCounter = mStopFadeCounter;
			return pl;
		}
		
		Play() {}
		
		Play(String file, int loop) {
			// The serial is taken before play so that a failed start can overwrite it with
			// INVALID_SERIAL.
			mSerial = sSerialCounter++;
			mFile = file;
			mLoopTimes = loop;
			play(file, loop);
		}
		
		/*******************************
		 * 機能:音声再生(ファイル名指定)
		 * file: 音声リソースファイル名(拡張子無)
		 * loop: 0以下:ループ
		 * *****************************/
		private void play(String fname, int loop) {
			try {
				// Looks the name up in the package's raw resources. An unknown name yields id 0,
				// and MediaPlayer.create returns null on failure, which leads to the warning
				// branch below.
				int id = app.getResources().getIdentifier(fname, "raw", app.getPackageName());
				mPlayer = MediaPlayer.create(app, id);
				if (mPlayer == null) {
					mSerial = INVALID_SERIAL;
					CApp.warn("CSoundBGM.Play.play(" + fname + ") too many Media resource!(" +
							sMediaInstanceNum + ") maybe.");
					return;
				}
				// New players start at the shared default volume, so setDefaultVolume also reaches
				// sounds started later.
				mPlayer.setVolume(sDefaultVolume, sDefaultVolume);
				// ループ再生指定
				if (loop <= 0) {
					//ループ再生する
					mPlayer.setLooping(true);
				} else {
					// For a finite count, looping stays off and the completion callback restarts
					// the player until the count runs out.
					mPlayer.setLooping(false);
					mPlayer.setOnCompletionListener(this);
				}
				mPlayer.start();
				// Added to the list only after a successful start, so findPlay never returns a
				// Play that failed to start.
				app.mPlayList.add(this);
				sMediaInstanceNum++;
			} catch (Exception e) {
				// 例外処理
				mSerial = INVALID_SERIAL;
				CApp.warn("CSoundBGM.Play.play(" + fname + ") Exception!");
			}
		}
		
		/**************************
		 * 機能：音声再生停止
		 * fadeTime:フェードアウト時間
		 * ***********************/
		private void stop(int fadeTime) {
			// 演奏停止した音源は削除
			app.mPlayList.remove(this);
			// Drops any suspended copy with this serial, so resume will not restart a sound that
			// was stopped on purpose.
			delSuspendList(mSerial);
			if (mPlayer != null) {
				// Cleared first so that onCompletion cannot restart a player that is being stopped
				// or faded.
				mPlayer.setOnCompletionListener(null);
				if (fadeTime <= 0) {
					mPlayer = purgePlayer(mPlayer);
					mStopFadeCounter = 0;
					mStopFadeCount = 0;
				} else {
					// Integer division by the 100 ms tick. For example, 2000 gives 20 ticks, and
					// anything from 1 to 99 gives 0.
					mStopFadeCount = fadeTime / VOLUME_INTERVAL;
					mStopFadeCounter = mStopFadeCount;
					app.mStopList.add(this);
					volumeControlBGMTaskStart(app);	// 音量制御タイマー開始
				}
			}
		}
		
		/************************************************************
		 * 機能：音声ボリューム変更
		 * 引数：vol = ボリューム(0.0～1.0 ※0.0＝消音・1.0＝ファイル本来の再生ボリューム)
		 * **********************************************************/
		public void setVolume(float vol) {
			if (mPlayer != null) {
				try {
					mPlayer.setVolume(vol, vol);
				} catch (Exception e) {
					CApp.warn("CSoundBGM.Play.setVolume() Exception!");
				}
			}
		}
		
		/************************************************************
		 * 機能：音声再生の途中からの再生指定
		 * 引数：ms = 再生位置指定(ミリ秒単位の数値)
		 * **********************************************************/
		public void setSeek(int ms) {
			if (mPlayer != null) {
				mPlayer.seekTo(ms);
			}
		}
		
		/************************************************************
		 * 機能：音声再生の経過時間
		 * 戻値：int = 再生開始からの経過時間(ミリ秒単位)
		 *             ＝0:停止もしくは、再生していない
		 * **********************************************************/
		public int getSeek() {
			if (mPlayer != null) {
				return mPlayer.getCurrentPosition();
			}
			return 0;
		}
		
		/****************************
		 * 機能：ループ終了確認
		 * ***************************/
		@Override
		// ループ終了
		public void onCompletion(MediaPlayer mp) {
			// Ignores callbacks from a player this Play no longer holds.
			if (mp == mPlayer) {
				// ループ数減算
				if (--mLoopTimes <= 0) {
					mLoopTimes = 0;
					mPlayer = purgePlayer(mPlayer);
					if (!app.mPlayList.remove(this)) {
						CApp.warn("CSoundBGM.Play.onCompletion() remove not exist!");
					}
				} else {
					mPlayer.start();
				}
			}
		}
		
	};	// クラス Play
	// システムは無効SerialIDを0と定義
	static final int INVALID_SERIAL = 0;
	/**
	 * Period of the volume timer and length of one fade tick, in milliseconds.
	 */
	static final int VOLUME_INTERVAL = 100;

	/**
	 * Starts at 1 so that the first serial differs from INVALID_SERIAL.
	 */
	static int sSerialCounter = 1;
	/**
	 * Count of MediaPlayers created minus those released. It is shown only in the warning when
	 * create fails.
	 */
	static int sMediaInstanceNum = 0;
	static float sDefaultVolume = 1.0f;
	/**
	 * Number of running volume timers, used only in log messages.
	 */
	static int sBGMTimerCount = 0;


	public CSoundBGM() {
		// Binds to the global CApp instance, so CApp.sApp must be set before construction.
		app = CApp.sApp;
	}
	
	/******************
	 * デストラクタ
	 */
	public void dealloc() {
		stop();	// 音声停止処理	
	}
	
	/************************************************************
	 * 機能：音声の再生停止
	 * 引数：player ＝ 停止するMediaPlayer
	 * 戻値：MediaPlayerのnull値クリア
	 * **********************************************************/
	public synchronized static MediaPlayer purgePlayer(MediaPlayer player) {
		// The release steps share one try block. If any step throws, the remaining steps,
		// including the counter decrement, are skipped. The method returns null so callers can
		// write mPlayer = purgePlayer(mPlayer).
		try {
			player.stop();
			player.setLooping(false);
			player.setOnCompletionListener(null);
			player.release();
			sMediaInstanceNum--;
		} catch (Exception e) {
			CApp.warn("CSoundBGM.purgePlayer() Exception!");
		}
		return null;
	}

	/************************************************************
	 * 機能：Playインスタンス取得
	 * **********************************************************/
	public Play findPlay(int serial) {
		if (serial != INVALID_SERIAL) {
			int len = app.mPlayList.size();
			// Scans from the newest entry, so the most recently added Play with a matching serial
			// wins.
			for (int i = len - 1 ; i >= 0 ; i--) {
				Play play = app.mPlayList.get(i);
				if (play.mSerial == serial) {
					return play;
				}
			}
		}
		return null;
	}

	/************************************************************
	 * 機能：Suspendリストの削除
	 * **********************************************************/
	public void delSuspendList(int serial) {
		// There is nothing to remove while not suspended (the list is null) or for the invalid
		// serial.
		if (app.mSuspendList == null || serial == INVALID_SERIAL) return;
		int len = app.mSuspendList.size();
		for (int i = 0 ; i < len ; i++) {
			Play play = app.mSuspendList.get(i);
			if (play.mSerial == serial) {
				app.mSuspendList.remove(i);
				return;
			}
		}
	}

	/************************************************************
	 * クラス操作
	 * **********************************************************/
	/************************************************************
	 * 機能：全音源停止して保留
	 * **********************************************************/
	public static void suspend(CApp app) {
		// 再生中のループ音源を保留リストへ退避
		app.mSuspendList = new UArrayList<Play>();
		// Walks backwards because stop removes the current entry from mPlayList.
		for (int i = app.mPlayList.size() - 1 ; i >= 0 ; i--) {
			Play play = app.mPlayList.get(i);
			// Only endless loops (-1) are kept for resume. Finite plays are just faded out.
			if (play.mLoopTimes == -1) {
				// The clone is taken before stop and added to the list after it. stop calls
				// delSuspendList with the same serial, which would delete the copy if it were
				// already in the list.
				Play clone = play.clone();
				play.stop(2000);
				app.mSuspendList.add(clone);
			} else {
				play.stop(2000);
			}
		}
	}

	/************************************************************
	 * 機能：再開処理
	 * **********************************************************/
	public static void resume(CApp app) {
		// 保留中のループ音源を再生
		if (app.mSuspendList != null) {
			for (int i = app.mSuspendList.size() - 1 ; i >= 0 ; i--) {
				Play play = app.mSuspendList.get(i);
				// Restarts the clone under its stored serial, so the owner's mSerialRef finds it
				// again. A failed start sets its serial to 0 instead.
				play.play(play.mFile, play.mLoopTimes);
			}
			// Null marks the not-suspended state that delSuspendList checks.
			app.mSuspendList = null;
		}
	}

	/************************************************************
	 * 機能：デフォルト音量取得
	 * **********************************************************/
	public static float defaultVolume() {
		return sDefaultVolume;
	}

	/************************************************************
	 * 機能：全音源デフォルト音量を変更する
	 * **********************************************************/
	public static void setDefaultVolume(CApp app, float vol) {
		sDefaultVolume = vol;
		for (int i = app.mPlayList.size() - 1 ; i >= 0 ; i--) {
			// Only Plays that are already in mPlayList are changed here. Later ones read
			// sDefaultVolume in Play.play.
			app.mPlayList.get(i).setVolume(vol);
		}
	}

	/************************************************************
	 * 機能：ＢＧＭ再生停止・保留初期化
	 * **********************************************************/
	public static void destroyAllBGM(CApp app) {
		// 保留分も破棄
		app.mSuspendList = null;
		// 全停止
		stopAllBGM(app);
	}
	
	/************************************************************
	 * 機能：ＢＧＭの全Play停止
	 * **********************************************************/
	public static void stopAllBGM(CApp app) {
		// Walks backwards because each stop removes its entry from mPlayList.
		for (int i = app.mPlayList.size() - 1 ; i >= 0 ; i--) {
			app.mPlayList.get(i).stop(2000);
		}
	}
	
	/************************************************************
	 * 個別処理
	 * **********************************************************/
	/************************************************************
	 * 機能：個別領域の設定音量を変更する
	 * **********************************************************/
	public void setVolume(float vol) {
		Play play = findPlay(mSerialRef);
		if (play != null) {
			play.setVolume(vol);
		}
	}
	
	/************************************************************
	 * 機能：音声再生の途中からの再生指定
	 * 引数：ms = 再生位置指定(ミリ秒単位の数値)
	 * **********************************************************/
	public void setSeek(int ms) {
		Play play = findPlay(mSerialRef);
		if (play != null) {
			play.setSeek(ms);
		}
	}

	/************************************************************
	 * 機能：音声再生の経過時間
	 * 戻値：int = 再生開始からの経過時間(ミリ秒単位)
	 *             ＝0:停止もしくは、再生していない
	 * **********************************************************/
	public int getSeek() {
		Play play = findPlay(mSerialRef);
		if (play != null) {
			return play.getSeek();
		}
		return 0;
	}
	
	/****************************************************************
	 * 機能：ループ再生中のファイル名を返す(１つのみ)
	 * ***************************************************************/
	public String playingLoopedFile() {
		Play play = findPlay(mSerialRef);
		if (play != null) {
			if (play.mLoopTimes == -1) {
				return play.mFile;
			}
		}
		return null;
	}
	
	/****************************
	 * 機能：音声再生(ループ再生)
	 * file: 音声リソースファイル名(拡張子無)
	 * *****************************/
	public void play(String file) {
		play(file, -1);
	}
	/*******************************
	 * 機能:音声再生(ファイル名指定)
	 * file: 音声リソースファイル名(拡張子無)
	 * times: 再生回数(負数:ループ、0:再生しない)
	 * *****************************/
	public void play(String file, int times) {
		// A count of zero, or a file for which U.ku is true, starts nothing and leaves the current
		// sound running.
		if (times == 0 || U.ku(file))
			return;
		// Any negative count is normalised to -1, because the loop checks elsewhere compare
		// against exactly -1.
		if (times < 0)
			times = -1;
		Play play = findPlay(mSerialRef);
		if (play != null) {
			// 再生途中で同じ音源＆ループ音源の場合は再生継続
			if (file.equals(play.mFile) && times == -1 && play.mLoopTimes == -1) {
				return;
			}
			// 再生途中のものがあれば停止
			stop();
		} else {
			// With no live Play, any suspended copy under the old serial is dropped, so resume
			// will not revive it next to the new sound.
			delSuspendList(mSerialRef);
		}
		// 再生
		play = new Play(file, times);
		// If the start failed, this stores INVALID_SERIAL and later calls on this owner do
		// nothing.
		mSerialRef = play.mSerial;
	}
	
	/**************************
	 * 機能：音声再生停止
	 * ***********************/
	public void stop() {
		stop(2000);
	}
	/**************************
	 * 機能：音声再生停止
	 * fadeTime:フェードアウト時間
	 * ***********************/
	public void stop(int fadeTime) {
		Play play = findPlay(mSerialRef);
		if (play != null) {
			play.stop(fadeTime);
		}
	}
	/************************************************************
	 * タイマー制御
	 * **********************************************************/
	/*******************************************
	 * 機能：音量制御用タイマータスク開始
	 * *****************************************/
	public static void volumeControlBGMTaskStart(CApp app) {
		if (app.mVolumeTimerTask == null) {
			// One Timer per app. Calls made while it is running do nothing.
			app.mVolumeTimerTask = new Timer();
			// タイマ設定
			app.mVolumeTimerTask.schedule(new TaskVolumeControlBGM(), VOLUME_INTERVAL, VOLUME_INTERVAL);
			CApp.info("BGM timer start count=" + ++sBGMTimerCount);
		}
	}

	/************************************************************
	 * 機能：音量制御用タイマータスク停止
	 * **********************************************************/
	public static void volumeControlBGMTaskStop(CApp app) {
		if (app.mVolumeTimerTask != null) {
			// cancel stops future runs. Setting the field to null lets the next start create a
			// fresh Timer.
			app.mVolumeTimerTask.cancel();
			app.mVolumeTimerTask = null;
			CApp.info("BGM timer end count=" + --sBGMTimerCount);
		}
	}

}
