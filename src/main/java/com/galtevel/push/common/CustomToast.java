/*
 * Builds a long-duration toast with a custom horizontal layout: an optional 40 dp icon left of
 * white text on a translucent black background.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevel.core.common.Utils;

/**
 * 아이콘과 텍스트를 보여주는 토스트 (만들면서 바로 보여준다)
 * */
public class CustomToast {

	public static void makeText(Context context, String text, Bitmap icon) {
		// Sizes are converted from dp so padding and icon keep the same physical size across
		// densities; the padding is reused as the gap after the icon.
		int padding = Utils.getInstance().PixelFromDP(context, 10);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.parseColor("#cc000000"));

		// A null icon leaves only the text.
		if (icon != null) {
			int size = Utils.getInstance().PixelFromDP(context, 40);
			ImageView ivIcon = new ImageView(context);
			ivIcon.setImageBitmap(icon);
			LinearLayout.LayoutParams paramIcon = new LinearLayout.LayoutParams(size, size);
			paramIcon.setMargins(0, 0, padding, 0);
			layout.addView(ivIcon, paramIcon);
		}

		TextView tvText = new TextView(context);
		tvText.setText(text);
		tvText.setTextColor(Color.WHITE);
		layout.addView(tvText);

		// Constructing a Toast needs a thread with a Looper, such as the UI thread.
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
