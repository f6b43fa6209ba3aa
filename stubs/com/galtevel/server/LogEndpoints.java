/*
 * Stand-in Galtevel server: the log endpoints. The common impression/click log (LogSender), the
 * offerwall launch log (a quoted, Web-AES-encrypted JSON) and the pay log (IAP_LOG_URL/api/AiapTrace).
 * Each is kept by the server as received and answered with 200.
 */
package com.galtevel.server;

class LogEndpoints {

	static void register(GaltevelServer server) {
		GaltevelServer.Endpoint ok = request -> GaltevelServer.Response.json(200, "{\"Result\":0}");
		server.on("/log/common", ok);
		server.on("/log/offerwall", ok);
		server.on("/iap/api/AiapTrace", ok);
	}
}
