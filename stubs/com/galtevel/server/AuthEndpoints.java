/*
 * Stand-in Galtevel server: the auth endpoints (AUTH_URL/auth/...) as auth/network/HttpHelper sends them.
 * It reads each request the way the SDK built it: `s` is RSA-encrypted with the public key in
 * core/common/Crypto (this stand-in holds the private half) and carries the AES key for `b` (the
 * device's base info, with its uuid); `a` (id/pw/e-mail) is RSA-encrypted too. It holds the accounts:
 * join creates one, login checks id and password, guest login creates or finds the device's guest,
 * convert turns that guest into a member, token login finds the account of an access token it issued,
 * logout ends it. Accounts a test marks blocked and games a test puts under maintenance answer 14 / 9.
 * Join and convert answer 2601 for a taken id, 35 for an e-mail that is not an address (one `@`, text
 * before it, a domain with a dot after it) and 36 for an e-mail a member already holds.
 * The social endpoints reach the same store through the package-visible methods below.
 */
package com.galtevel.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthEndpoints {
	public static final int MEMBER = 1;
	public static final int GUEST = 2;
	public static final int FACEBOOK = 3;
	public static final int GOOGLE = 4;

	private static final String RSA_MODULUS = "ner1+eWrqnDcZ6UNp1i31NROAMCXo6W5I0w7+za1XxLAw/vnaL7EqAj8wftOch2as545wGQGd4fp4YyynJ2fvddDzh0vGnhblgkZRSdyAq76VIQmy6TdrpWETBU9VrQBzfSb0OkM6LGtxOiPIZMI3SP8NyIRgaQTfxZXMiJbqdk=";
	private static final String RSA_PRIVATE_EXPONENT = "hE+e9FgIMvAI2xYhkHr2221eRacX5lct/XMcNmkqIZRWyl4/DzX3E0ska2sh2N8RBTmm7ZlhCblorj/yTuKKOXUnXXIpF87c2gLAC0+NUXit2Bjg8erKEOvdBbgOx0lEgqPn32eKv7nKvsNjSN2Pu4q7a3ivQ20fqN5ASzvN5AE=";

	/** One account the stand-in holds. */
	static class Account {
		int no;
		int utype;
		String id = "";
		String pw = "";
		String email = "";
		String uuid = "";
		String name = "";
		String socialToken = "";
		String blockReason;
		int blockDays;
	}

	/** A request opened: the game (svc), the device (uuid), `a` and the plain body. */
	static class Call {
		String svc;
		String uuid;
		JsonObject a;
		JsonObject body;
	}

	private static class Game {
		String auth = "1,2,3,4";
		boolean banner = true;
		boolean notice = true;
		String inspTitle;
		String inspContent;
	}

	private static final List<Account> sAccounts = new ArrayList<Account>();
	private static final Map<String, Account> sTokens = new HashMap<String, Account>();
	private static final Map<String, Game> sGames = new HashMap<String, Game>();

	static void register(GaltevelServer server) {
		server.on("/account/auth/game/current", request -> gameCurrent(JsonParser.parseString(request.body).getAsJsonObject()));
		server.on("/account/auth/login", request -> login(open(request)));
		server.on("/account/auth/login/guest", request -> loginGuest(open(request)));
		server.on("/account/auth/token", request -> token(open(request)));
		server.on("/account/auth/logout", request -> logout(open(request)));
		server.on("/account/auth/user/join", request -> join(open(request)));
		server.on("/account/auth/user/convert/join", request -> convertJoin(open(request)));
	}

	/** Sets the login kinds (e.g. "1,2") and start-up flags game/current answers for a game. */
	public static synchronized void setGame(int gameId, String auth, boolean banner, boolean notice) {
		Game game = game(gameId + "");
		game.auth = auth;
		game.banner = banner;
		game.notice = notice;
	}

	/** Puts a game under maintenance (a null title takes it back). */
	public static synchronized void setMaintenance(int gameId, String title, String content) {
		Game game = game(gameId + "");
		game.inspTitle = title;
		game.inspContent = content;
	}

	/** A member this stand-in already holds (created when absent). */
	public static synchronized void member(String id, String pw) {
		if (find(MEMBER, id) == null) {
			create(MEMBER, id, pw, id + "@mail.example", "");
		}
	}

	/** Marks the member with this id blocked (a null reason takes it back). */
	public static synchronized void block(String id, String reason, int days) {
		Account account = find(MEMBER, id);
		account.blockReason = reason;
		account.blockDays = days;
	}

	/** The user type the account with this user number has now (0: none). */
	public static synchronized int userType(int no) {
		for (Account account : sAccounts) {
			if (account.no == no) {
				return account.utype;
			}
		}
		return 0;
	}

	private static Game game(String gameId) {
		Game game = sGames.get(gameId);
		if (game == null) {
			game = new Game();
			sGames.put(gameId, game);
		}
		return game;
	}

	private static synchronized GaltevelServer.Response gameCurrent(JsonObject body) {
		Game game = game(body.get("gid").getAsString());
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 0);
		answer.addProperty("GameId", body.get("gid").getAsInt());
		answer.addProperty("Auth", game.auth);
		answer.addProperty("Banner", game.banner);
		answer.addProperty("Notice", game.notice);
		return GaltevelServer.Response.json(200, answer.toString());
	}

	private static synchronized GaltevelServer.Response login(Call call) {
		Account account = find(MEMBER, call.a.get("id").getAsString());
		if (account == null || !account.pw.equals(call.a.get("pw").getAsString())) {
			return result(401, 2);
		}
		return session(call, account);
	}

	private static synchronized GaltevelServer.Response loginGuest(Call call) {
		Account account = null;
		for (Account a : sAccounts) {
			if (a.utype == GUEST && a.uuid.equals(call.uuid)) {
				account = a;
			}
		}
		if (account == null) {
			account = create(GUEST, "", "", "", call.uuid);
		}
		return session(call, account);
	}

	private static synchronized GaltevelServer.Response token(Call call) {
		Account account = sTokens.get(call.body.get("at").getAsString());
		if (account == null) {
			return result(401, 4);
		}
		return session(call, account);
	}

	private static synchronized GaltevelServer.Response logout(Call call) {
		if (sTokens.remove(call.body.get("at").getAsString()) == null) {
			return result(401, 10);
		}
		return result(200, 0);
	}

	private static synchronized GaltevelServer.Response join(Call call) {
		String id = call.a.get("id").getAsString();
		GaltevelServer.Response refused = joinRefused(id, call.a.get("email").getAsString());
		if (refused != null) {
			return refused;
		}
		Account account = create(MEMBER, id, call.a.get("pw").getAsString(), call.a.get("email").getAsString(), call.uuid);
		return answer(200, 0, account);
	}

	private static synchronized GaltevelServer.Response convertJoin(Call call) {
		Account guest = guest(call.a.get("no").getAsString());
		if (guest == null) {
			return result(200, 2);
		}
		String id = call.a.get("id").getAsString();
		GaltevelServer.Response refused = joinRefused(id, call.a.get("email").getAsString());
		if (refused != null) {
			return refused;
		}
		guest.utype = MEMBER;
		guest.id = id;
		guest.pw = call.a.get("pw").getAsString();
		guest.email = call.a.get("email").getAsString();
		return answer(200, 0, guest);
	}

	/** 2601 for a taken id, 35 for an e-mail that is not an address, 36 for one a member already holds, else null. */
	private static GaltevelServer.Response joinRefused(String id, String email) {
		if (find(MEMBER, id) != null) {
			return result(200, 2601);
		}
		if (!email.matches("[^@]+@[^@]+\\.[^@]+")) {
			return result(200, 35);
		}
		for (Account account : sAccounts) {
			if (account.utype == MEMBER && account.email.equals(email)) {
				return result(200, 36);
			}
		}
		return null;
	}

	/** The account of this type with this id, or null. */
	static synchronized Account find(int utype, String id) {
		for (Account account : sAccounts) {
			if (account.utype == utype && account.id.equals(id)) {
				return account;
			}
		}
		return null;
	}

	/** The guest with this user number, or null. */
	static synchronized Account guest(String no) {
		for (Account account : sAccounts) {
			if (account.utype == GUEST && (account.no + "").equals(no)) {
				return account;
			}
		}
		return null;
	}

	/** The account an access token issued by this stand-in belongs to, or null. */
	static synchronized Account byToken(String at) {
		return sTokens.get(at);
	}

	static synchronized Account create(int utype, String id, String pw, String email, String uuid) {
		Account account = new Account();
		account.no = sAccounts.size() + 1;
		account.utype = utype;
		account.id = id;
		account.pw = pw;
		account.email = email;
		account.uuid = uuid;
		sAccounts.add(account);
		return account;
	}

	/** Logs the account in: 9 for a game under maintenance, 14 for a blocked account, else a new session. */
	static synchronized GaltevelServer.Response session(Call call, Account account) {
		Game game = game(call.svc);
		if (game.inspTitle != null) {
			JsonObject answer = new JsonObject();
			answer.addProperty("result", 9);
			JsonObject insp = new JsonObject();
			insp.addProperty("result", 9);
			insp.addProperty("title", game.inspTitle);
			insp.addProperty("content", game.inspContent);
			answer.add("insp", insp);
			return GaltevelServer.Response.json(200, answer.toString());
		}
		if (account.blockReason != null) {
			JsonObject answer = new JsonObject();
			answer.addProperty("result", 14);
			JsonObject ub = new JsonObject();
			ub.addProperty("type", 2);
			ub.addProperty("reason", account.blockReason);
			ub.addProperty("days", account.blockDays + "");
			ub.addProperty("email", "support@galtevel.example");
			answer.add("ub", ub);
			return GaltevelServer.Response.json(200, answer.toString());
		}
		String at = UUID.randomUUID().toString();
		sTokens.put(at, account);
		return answer(200, 0, account, at);
	}

	static GaltevelServer.Response answer(int status, int result, Account account) {
		return answer(status, result, account, "");
	}

	private static GaltevelServer.Response answer(int status, int result, Account account, String at) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", result);
		answer.addProperty("at", at);
		answer.addProperty("st", at.isEmpty() ? "" : "st-" + UUID.randomUUID());
		JsonObject et = new JsonObject();
		et.addProperty("gat", account.utype == GOOGLE ? account.socialToken : "");
		et.addProperty("fat", account.utype == FACEBOOK ? account.socialToken : "");
		answer.add("et", et);
		JsonObject sinfo = new JsonObject();
		sinfo.addProperty("utype", account.utype + "");
		sinfo.addProperty("no", account.no);
		sinfo.addProperty("id", account.id);
		sinfo.addProperty("fname", account.utype == FACEBOOK ? account.name : "");
		sinfo.addProperty("gname", account.utype == GOOGLE ? account.name : "");
		answer.add("sinfo", sinfo);
		return GaltevelServer.Response.json(status, answer.toString());
	}

	static GaltevelServer.Response result(int status, int result) {
		return GaltevelServer.Response.json(status, "{\"result\":" + result + "}");
	}

	/** Opens a request: s (RSA) gives the game and the AES key of b; a is RSA-encrypted when it is a string. */
	static Call open(GaltevelServer.Request request) throws Exception {
		Call call = new Call();
		call.body = JsonParser.parseString(request.body).getAsJsonObject();
		JsonObject s = JsonParser.parseString(decryptRSA(call.body.get("s").getAsString())).getAsJsonObject();
		call.svc = s.get("svc").getAsString();
		String b = decryptAES(call.body.get("b").getAsString(), s.get("key").getAsString());
		call.uuid = JsonParser.parseString(b).getAsJsonObject().get("uuid").getAsString();
		if (call.body.has("a")) {
			if (call.body.get("a").isJsonPrimitive()) {
				call.a = JsonParser.parseString(decryptRSA(call.body.get("a").getAsString())).getAsJsonObject();
			} else {
				call.a = call.body.getAsJsonObject("a");
			}
		}
		return call;
	}

	private static String decryptRSA(String data) throws Exception {
		BigInteger modulus = new BigInteger(1, Base64.getDecoder().decode(RSA_MODULUS));
		BigInteger exponent = new BigInteger(1, Base64.getDecoder().decode(RSA_PRIVATE_EXPONENT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	private static String decryptAES(String data, String randomKey) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-384").digest(randomKey.getBytes(StandardCharsets.UTF_8));
		byte[] key = new byte[32];
		byte[] iv = new byte[16];
		System.arraycopy(hash, 0, key, 0, 32);
		System.arraycopy(hash, 32, iv, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
