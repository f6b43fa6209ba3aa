/*
 * Stand-in for com.facebook.Request (Facebook SDK 3.x), a Graph API request. The stand-in has no Graph API
 * (nothing in the SDK calls FacebookController.requestGraphPath): executeAsync completes on the main thread
 * with an empty Response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
	private final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	/**
	 * Only the callback is kept; Facebook's Request sends the rest to the Graph API.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mCallback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onCompleted(new Response());
				}
			}
		});
	}
}
