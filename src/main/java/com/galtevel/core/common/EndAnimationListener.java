/*
 * Leaves start and repeat as no-ops so subclasses write only onAnimationEnd, which stays abstract.
 */
package com.galtevel.core.common;

import android.view.animation.Animation;

/**
 * 애니메이션 종료만 받는 리스너
 * */
public abstract class EndAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
