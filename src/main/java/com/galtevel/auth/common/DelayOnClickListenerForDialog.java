package com.galtevel.auth.common;

import android.content.DialogInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Unlike the view listener, this runs delayOnClick at once. Further dialog clicks within 2 seconds
 * are dropped.
 */
public abstract class DelayOnClickListenerForDialog implements DialogInterface.OnClickListener {
	private volatile boolean delayFlag = false;
	private TimerTask task;
	private Timer timer;

	public abstract void delayOnClick(DialogInterface dialog, int which);

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (!delayFlag) { // 딜레이 플레그가 아닐때만 동작을 한다.
			delayFlag = !delayFlag; // 딜레이 플레그를 true로 설정해서 동작신호를 막는다.

			delayOnClick(dialog, which); // 실행

			// 2초 뒤에 다시 클릭신호를 받을 수 있도록 한다.
			if (timer == null)
				timer = new Timer();
			// Runs on the Timer thread, which is why delayFlag is volatile.
			task = new TimerTask() {
				@Override
				public void run() {
					// the one-shot timer ends its thread; the next click makes a new one
					timer.cancel();
					timer = null;
					delayFlag = !delayFlag;
				}
			};
			timer.schedule(task, 2000);
		} // end if
	} // end function
}
