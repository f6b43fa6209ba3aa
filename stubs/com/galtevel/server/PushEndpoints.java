/*
 * Stand-in Galtevel server: the push endpoint (PUSH_URL). GaltevelPush.updateGaltevelPush posts a game's
 * push registration as JSON (PushToken, AccountId, GameId, DeviceId, IsProviderLive). The server keeps it
 * as received; the answer is {"Result":0} when it carries a push token and an account id, else Result 1.
 */
package com.galtevel.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PushEndpoints {

	static void register(GaltevelServer server) {
		server.on("/push", request -> {
			JsonObject registration = JsonParser.parseString(request.body).getAsJsonObject();
			boolean complete = notEmpty(registration, "PushToken") && notEmpty(registration, "AccountId");
			return GaltevelServer.Response.json(200, complete ? "{\"Result\":0}"
					: "{\"Result\":1,\"Message\":\"PushToken and AccountId are required\"}");
		});
	}

	private static boolean notEmpty(JsonObject object, String name) {
		return object.has(name) && !object.get(name).isJsonNull() && object.get(name).getAsString().length() > 0;
	}
}
