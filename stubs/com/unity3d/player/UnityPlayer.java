/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is the host engine, not rebuilt here).
 * It is the FrameLayout Unity puts in the game's view tree, and UnitySendMessage does Unity's part:
 * it keeps every message it received, in order, so a run or a test can read what Unity got, and logs it.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** What Unity received: gameObject, method and message of each call, in order. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
		}
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
