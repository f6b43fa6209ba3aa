/* Stand-in for SK planet's T store IAP guide (com.skplanet.dev.guide.pdu.Response): T store's JSON answer as fields. */
package com.skplanet.dev.guide.pdu;

public class Response {
	public String api_version;
	public String identifier;
	public String method;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}
}
