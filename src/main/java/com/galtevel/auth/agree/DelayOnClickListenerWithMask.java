package com.galtevel.auth.agree;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Debounces clicks: after an accepted click, more clicks are dropped for 2 seconds. An ImageView
 * is tinted for 100 ms, and the action runs 200 ms after the tap.
 */
public abstract class DelayOnClickListenerWithMask implements View.OnClickListener {
	private volatile boolean delayFlag = false;
	private TimerTask task;
	private Timer timer;

	public abstract void delayOnClick(View v);

	public void delayOnClick(View v, boolean isDetailActivity) {
	}

	@Override
	public void onClick(final View v) {
		if (!delayFlag) { // 딜레이 플레그가 아닐때만 동작을 한다.
			delayFlag = !delayFlag; // 딜레이 플레그를 true로 설정해서 동작신호를 막는다.

			// 버튼이미지일 경우 누른 효과를 주자.
			if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				iv.setColorFilter(0xff33b5e5, PorterDuff.Mode.MULTIPLY);
			}
			
			// 0.1초 후에 눌린 효과를 다시 제거한다.
			v.postDelayed(new Runnable() {
				public void run() {
					if (v instanceof ImageView) {
						ImageView iv = (ImageView) v;
						iv.setColorFilter(null);
					}
				}
			}, 100);

			// 0.2초 후에 프로세스를 처리한다.
			v.postDelayed(new Runnable() {
				public void run() {
					delayOnClick(v);
				}
			}, 200); // 전체 딜레이는 2초로 주어서 중첩 실행을 막는다.

			// 2초 뒤에 다시 클릭신호를 받을 수 있도록 한다.
			if (timer == null)
				timer = new Timer();
			// This task runs on the Timer thread, not the UI thread, which is why delayFlag is
			// volatile.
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
