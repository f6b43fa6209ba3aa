/*
 * A floating icon view made of one image plus an optional alarm badge pinned to the top-left or
 * top-right corner. The view sizes itself to the image's natural size. Touch and click listeners
 * are passed to the inner image, and visibility changes are copied to both children.
 */
package com.galtevel.ingamesp.floating;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;

public class FloatingIcon extends RelativeLayout {
	private final String tag = "GaltevelFloating";
	private ImageView mButtonImageView;
	private ImageView mAlarmImageView;
	
	private boolean alarmRightPosition;
	
	public FloatingIcon(Context context) {
		super(context);
		mButtonImageView = new ImageView(context);
		addView(mButtonImageView);
	}

	public void setImageResource(int id) {
		CLog.d();
		mButtonImageView.setImageResource(id);
		// measure(0, 0) passes UNSPECIFIED specs, so the measured size is the drawable's own size;
		// this view's layout params are then set to exactly that.
		mButtonImageView.measure(0, 0);

		CLog.d(tag, "ButtonImageViewWidth="+mButtonImageView.getMeasuredWidth() + ",Height="+mButtonImageView.getMeasuredHeight());

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(mButtonImageView.getMeasuredWidth(),mButtonImageView.getMeasuredHeight());
		setLayoutParams(layoutParam);
	}
	
	public void setAlarmImageResource(int id,boolean isRightPosition) {
		CLog.d(tag, "isRightPosition="+isRightPosition);
		// The badge is rebuilt only when none exists or the side changes; a call for the same side
		// keeps the current badge and ignores the new id.
		if(mAlarmImageView == null || alarmRightPosition != isRightPosition){
			alarmRightPosition = isRightPosition;
			removeAlarmImage();
			mAlarmImageView = new ImageView(getContext());
			mAlarmImageView.setImageResource(id);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(ALIGN_PARENT_TOP);
			layoutParam.addRule(isRightPosition?ALIGN_PARENT_RIGHT:ALIGN_PARENT_LEFT);
			addView(mAlarmImageView,layoutParam);
		}
	}
	
	public void removeAlarmImage(){
		if(mAlarmImageView != null){
			removeView(mAlarmImageView);
			mAlarmImageView = null;
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		mButtonImageView.setVisibility(visibility);
		if(mAlarmImageView != null){
			mAlarmImageView.setVisibility(visibility);
		}
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		mButtonImageView.setOnTouchListener(onTouchListener);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mButtonImageView.setOnClickListener(onClickListener);
	}
}
