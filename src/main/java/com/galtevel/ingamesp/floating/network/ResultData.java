package com.galtevel.ingamesp.floating.network;

/**
 * Mutable holder for one response; HttpHelper fills only httpStatus and resultBody.
 */
public class ResultData {
	public int httpStatus;
	public int resultCode;
	public String resultMsg;
	public String resultBody;
}
