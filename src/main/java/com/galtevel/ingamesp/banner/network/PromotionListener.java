package com.galtevel.ingamesp.banner.network;

// Listening for Communication events
public interface PromotionListener
{
	// notify successful termination of actions
	public void onSuccess( ApiResult p_apiResult, int requestType );
	// notify failed termination of actions
	public void onFailure( int p_code, String p_type, int requestTyp );
}
