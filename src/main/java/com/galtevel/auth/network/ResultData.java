/*
 * A mutable holder for a response's HTTP status, body, message and code.
 */
package com.galtevel.auth.network;

public class ResultData {
	public int httpStatus;
	public String resultBody;
	public String resultMsg;
	public int resultCode;
}
