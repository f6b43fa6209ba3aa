/*
 * Gives clicks the same two-second throttle as DelayOnClickListener, but each accepted click first
 * plays a 200 ms fade from full to half opacity on the clicked view. delayOnClick runs from the
 * animation's end callback rather than at once.
 */
package com.galtevel.core.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListenerWithAni implements View.OnClickListener {
	private TimerTask task;
	private Timer timer;
	private volatile boolean delayFlag = false;

	@Override
	public void onClick(final View v) {
		if (!delayFlag) {
			delayFlag = !delayFlag;
			// The throttle window starts at the click, so the 200 ms fade uses part of the 2000 ms
			// and clicks during the fade are already ignored.
			v.startAnimation(clickAnimation(new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					delayOnClick(v);
				}
			}));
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
	
	/**
	 * Without fillAfter the view returns to full opacity when the fade ends.
	 */
	private Animation clickAnimation(EndAnimationListener endAni) {
		AnimationSet ani = new AnimationSet(true);
		Animation alpha = new AlphaAnimation(1.0f, 0.5f);
		alpha.setDuration(200);
		ani.addAnimation(alpha);
		ani.setAnimationListener(endAni);
		return ani;
	}
}
