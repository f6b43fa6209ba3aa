/*
 * Wraps a click so that one tap fires delayOnClick once and repeat taps are ignored for about two
 * seconds. onClick sets delayFlag, tints an ImageView for 100 ms, then posts delayOnClick to run
 * 200 ms after the tap. A Timer task clears the flag after 2000 ms on the timer's own thread,
 * which is why the flag is volatile.
 */
package com.galtevel.ingamesp.agree;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListenerWithMask implements View.OnClickListener {
    private volatile boolean delayFlag = false;
    private Timer timer;
    private TimerTask task;
    @Override
    public void onClick(final View v) {
        if(!delayFlag) {
            delayFlag = !delayFlag;
            if(v instanceof ImageView) {
                ((ImageView)v).setColorFilter(0xff33b5e5, PorterDuff.Mode.MULTIPLY);
            }
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(v instanceof ImageView) {
                        ((ImageView) v).setColorFilter(null);
                    }
                }
            }, 100);
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    delayOnClick(v);
                }
            }, 200);
            if(timer==null){
                timer = new Timer();
            }
            task = new TimerTask() {
                @Override
                public void run() {
                    // A cancelled Timer cannot schedule again, so dropping it lets the next
                    // accepted tap create a fresh one.
                    timer.cancel();
                    timer = null;
                    delayFlag = !delayFlag;
                }
            };
            timer.schedule(task, 2000);
        }
    }

    public abstract void delayOnClick(View v);
    public void delayOnClick(View v, boolean isDetailActivity) {}

}
