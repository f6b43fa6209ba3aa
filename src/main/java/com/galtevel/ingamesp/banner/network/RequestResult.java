/*
 * Carries a post's status and body; -1 with empty text means no usable reply.
 */
package com.galtevel.ingamesp.banner.network;

// Request Result
public class RequestResult {
	public RequestResult() {
		result = -1;
		msg = "";
	}

	public int result;
	public String msg; // Result
}
