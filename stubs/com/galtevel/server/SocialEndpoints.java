/*
 * Stand-in Galtevel server: the social auth endpoints (AUTH_URL/auth/login/facebook, login/googleplus,
 * convert/facebook, convert/googleplus) as auth/network/HttpHelper sends them. The real server asks
 * Facebook / Google whose a token is; the stand-in tokens say it themselves (see the com.facebook.Session
 * and GoogleAuthUtil stand-ins): a Facebook token is "EAAB" + base64url of {"id","name"}, a Google id token
 * a JWT whose payload has "sub". Login finds or creates the account the token names (utype 3 with the
 * Facebook name, 4 with the name in `gn` and the token as `et.gat`) and opens a session; convert turns
 * the guest of `at` into that account. A token naming nobody answers 15 / 30, a social account that
 * already exists can't take a guest in (19 / 32), an `at` that is no guest's answers 2.
 */
package com.galtevel.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class SocialEndpoints {

	static void register(GaltevelServer server) {
		server.on("/account/auth/login/facebook", request -> login(AuthEndpoints.open(request), AuthEndpoints.FACEBOOK));
		server.on("/account/auth/login/googleplus", request -> login(AuthEndpoints.open(request), AuthEndpoints.GOOGLE));
		server.on("/account/auth/convert/facebook", request -> convert(AuthEndpoints.open(request), AuthEndpoints.FACEBOOK));
		server.on("/account/auth/convert/googleplus", request -> convert(AuthEndpoints.open(request), AuthEndpoints.GOOGLE));
	}

	private static GaltevelServer.Response login(AuthEndpoints.Call call, int utype) throws Exception {
		boolean facebook = utype == AuthEndpoints.FACEBOOK;
		String token = call.a.get(facebook ? "fat" : "git").getAsString();
		JsonObject who = whose(token, facebook);
		if (who == null) {
			return AuthEndpoints.result(200, facebook ? 15 : 30);
		}
		synchronized (AuthEndpoints.class) {
			String id = who.get(facebook ? "id" : "sub").getAsString();
			AuthEndpoints.Account account = AuthEndpoints.find(utype, id);
			if (account == null) {
				account = AuthEndpoints.create(utype, id, "", "", call.uuid);
			}
			account.name = facebook ? who.get("name").getAsString() : URLDecoder.decode(call.a.get("gn").getAsString(), "UTF-8");
			account.socialToken = token;
			return AuthEndpoints.session(call, account);
		}
	}

	private static GaltevelServer.Response convert(AuthEndpoints.Call call, int utype) {
		boolean facebook = utype == AuthEndpoints.FACEBOOK;
		String token = call.body.get(facebook ? "fat" : "git").getAsString();
		JsonObject who = whose(token, facebook);
		if (who == null) {
			return AuthEndpoints.result(200, facebook ? 15 : 30);
		}
		synchronized (AuthEndpoints.class) {
			AuthEndpoints.Account guest = AuthEndpoints.byToken(call.body.get("at").getAsString());
			if (guest == null || guest.utype != AuthEndpoints.GUEST) {
				return AuthEndpoints.result(200, 2);
			}
			String id = who.get(facebook ? "id" : "sub").getAsString();
			if (AuthEndpoints.find(utype, id) != null) {
				return AuthEndpoints.result(200, facebook ? 19 : 32);
			}
			guest.utype = utype;
			guest.id = id;
			guest.name = facebook ? who.get("name").getAsString() : call.body.get("gn").getAsString();
			guest.socialToken = token;
			return AuthEndpoints.session(call, guest);
		}
	}

	/** What a stand-in token says of its account, or null when it is no such token. */
	private static JsonObject whose(String token, boolean facebook) {
		try {
			String part = facebook ? (token.startsWith("EAAB") ? token.substring(4) : null) : token.split("\\.")[1];
			return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return null;
		}
	}
}
