/*
 * A callback pair that receives a ResultData when a request succeeds or fails.
 */
package com.galtevel.auth.network;

@SuppressWarnings("hiding")
public interface HttpHelperListener {
	public void onSuccess(ResultData resultData);
	public void onFailure(ResultData resultData);
}
