package com.galtevel.ingamesp.floating.network;

/**
 * Receives the result of a floating-list request: onSuccess for HTTP 200, onFailure otherwise.
 */
public interface HttpHelperListener {
	public abstract void onSuccess(ResultData data);
	public abstract void onFailure(ResultData data);
}
