package net.galbetro.kaitearu_t;

import java.util.EventListener;

/**
 * One callback; implementers register and unregister through CImageVP's add and del methods.
 */
public interface CImageVPListener extends EventListener {
	/********** イベント通知インターフェース **********/
	/**
	 * CImageVPのワイプ処理終了イベントを通知する
	 * イベントを使用する場合は、addCImageVPEvent()でInterfaceを登録する
	 * イベントを停止する場合は、delCImageVPEvent()で登録を解除する
	 * @param fromVP イベントを通知したCImageVP
	 */
	void eventWipeEnd(CImageVP fromVP);
}
