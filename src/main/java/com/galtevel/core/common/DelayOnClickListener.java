/*
 * Throttles clicks: the first click sets delayFlag and runs delayOnClick at once, then a Timer
 * task clears the flag 2000 ms later, so clicks in that window are ignored. The two-argument
 * delayOnClick does nothing, and onClick never calls it.
 */
package com.galtevel.core.common;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListener implements View.OnClickListener {
	private TimerTask task;
	private Timer timer;
	private volatile boolean delayFlag = false;

	@Override
	public void onClick(View v) {
		if (!delayFlag) {
			delayFlag = !delayFlag;
			delayOnClick(v);
			if (timer == null) {
				timer = new Timer();
			}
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
		}
	}

	public abstract void delayOnClick(View v);
	
	public void delayOnClick(View v, boolean isDetailActivity) {
	}
}
