/*
 * Sends push results to Unity as messages to one game object, passing the token to
 * onPushRegistered on success and the reason to onPushFailed on failure.
 */
package com.galtevel.push;

import com.galtevel.core.common.CLog;
import com.unity3d.player.UnityPlayer;

/**
 * GaltevelPushListener Interface의 Unity(C#)전용 wraper class
 * GaltevelSDKAndroidManager 고정 값,임의로 다른 값(GameObject) 할당하지 않아야 한다.
 */
public class GaltevelPushListenerByUnity implements GaltevelPushListener {
	/**
	 * UnitySendMessage finds the receiver by this name and calls its methods by name, so this
	 * string and both method names must match the C# side exactly.
	 */
	private static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";

	private static GaltevelPushListenerByUnity mInstance = new GaltevelPushListenerByUnity();

	private GaltevelPushListenerByUnity() {}

	public static synchronized GaltevelPushListenerByUnity getInstance() {
		if (mInstance == null) mInstance = new GaltevelPushListenerByUnity();
		return mInstance;
	}

	@Override
	public void onRegistered(String pushToken) {
		CLog.d();
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushRegistered", pushToken);
	}

	@Override
	public void onFailed(String reason) {
		CLog.d("", reason);
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushFailed", reason);
	}
}
