/*
 * Stand-in Galtevel server: the in-game service endpoints (ingamesp). Promotions (BANNER_URL/Promotion/Info
 * answers the promotions held for the request's banner type BT and image type IT; Click and View are
 * kept and answered; the images the promotions point at are plain PNGs of their IW x IH), the agreement
 * texts (AUTH_WEB_URL/Content/html/GameAgree/<lang>/...), the SMS agreement (AUTH_URL/auth/phone/agree)
 * and the web pages the web views open (notice, coupon, VIP, FAQ, offerwall). The server keeps what each
 * received (query and post data).
 */
package com.galtevel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class InGameEndpoints {

	/** A promotion the stand-in holds for one banner type (and image type, null for any). */
	static class Promotion {
		String bannerType;
		String imageType;
		int pid;
		int linkType;
		String link;
	}

	private static final List<Promotion> sPromotions = new ArrayList<Promotion>();
	private static final String AGREE_PATH = "/account-web/Content/html/GameAgree/";
	private static final String IMAGE_PATH = "/promotion/image/";

	/** Holds a promotion for banner type bannerType ("F", "E1", "E2"...) and image type ("V", "H"; null: any). */
	public static synchronized void hold(String bannerType, String imageType, int pid, int linkType, String link) {
		Promotion p = new Promotion();
		p.bannerType = bannerType;
		p.imageType = imageType;
		p.pid = pid;
		p.linkType = linkType;
		p.link = link;
		sPromotions.add(p);
	}

	/** Forgets every promotion held. */
	public static synchronized void clear() {
		sPromotions.clear();
	}

	private static synchronized Promotion find(int pid) {
		for (Promotion p : sPromotions) {
			if (p.pid == pid) {
				return p;
			}
		}
		return null;
	}

	static void register(final GaltevelServer server) {
		server.on("/promotion/Promotion/Info", request -> info(server, request));
		GaltevelServer.Endpoint ok = request -> GaltevelServer.Response.json(200, "{\"Success\":true,\"Return\":{\"Code\":0,\"Type\":\"OK\"}}");
		server.on("/promotion/Promotion/Click", ok);
		server.on("/promotion/Promotion/View", ok);
		server.on(IMAGE_PATH, InGameEndpoints::image);
		server.on(AGREE_PATH, InGameEndpoints::agreement);
		server.on("/account/auth/phone/agree", request -> GaltevelServer.Response.json(200, "{\"Result\":0}"));
		server.on("/notice/Board/List", page("Notice"));
		server.on("/coupon/Promotion/List", page("Coupon"));
		server.on("/vip/info", page("VIP"));
		server.on("/faq/", page("FAQ"));
		server.on("/offerwall/list", page("Offerwall"));
	}

	private static GaltevelServer.Response info(GaltevelServer server, GaltevelServer.Request request) {
		JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
		String bannerType = text(body.get("BT"));
		String imageType = text(body.get("IT"));
		JsonArray data = new JsonArray();
		synchronized (InGameEndpoints.class) {
			for (Promotion p : sPromotions) {
				if (!p.bannerType.equals(bannerType) || (p.imageType != null && !p.imageType.equals(imageType))) {
					continue;
				}
				JsonObject item = new JsonObject();
				item.addProperty("PID", p.pid);
				item.addProperty("RT", 0);
				item.addProperty("ED", "2099-12-31 23:59:59");
				item.addProperty("IN", "promotion_" + p.pid + ".png");
				item.addProperty("IU", server.getRoot() + IMAGE_PATH + p.pid + ".png");
				item.addProperty("PL", p.link);
				item.addProperty("LT", p.linkType);
				item.addProperty("S", 1);
				item.addProperty("IW", "H".equals(p.imageType) ? 986 : 624);
				item.addProperty("IH", "H".equals(p.imageType) ? 432 : 720);
				data.add(item);
			}
		}
		JsonObject ret = new JsonObject();
		ret.addProperty("Code", 0);
		ret.addProperty("Type", bannerType);
		ret.add("Data", data);
		JsonObject answer = new JsonObject();
		answer.addProperty("Success", true);
		answer.add("Return", ret);
		return GaltevelServer.Response.json(200, answer.toString());
	}

	private static String text(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The image of a held promotion: a plain PNG of 624x720 (986x432 for a landscape promotion). */
	private static GaltevelServer.Response image(GaltevelServer.Request request) throws Exception {
		String name = request.path.substring(IMAGE_PATH.length());
		Promotion p = find(Integer.parseInt(name.replace(".png", "")));
		if (p == null) {
			return GaltevelServer.Response.json(404, "{}");
		}
		boolean landscape = "H".equals(p.imageType);
		BufferedImage image = new BufferedImage(landscape ? 986 : 624, landscape ? 432 : 720, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new GaltevelServer.Response(200, "image/png", out.toByteArray());
	}

	/** GameAgree/<lang>/TermsAndConditionsOfUse_0.html and PrivacyPolicy_0.html: short texts. */
	private static GaltevelServer.Response agreement(GaltevelServer.Request request) {
		String[] parts = request.path.substring(AGREE_PATH.length()).split("/");
		String title = null;
		if (parts.length == 2 && parts[1].equals("TermsAndConditionsOfUse_0.html")) {
			title = "Terms and Conditions of Use";
		} else if (parts.length == 2 && parts[1].equals("PrivacyPolicy_0.html")) {
			title = "Privacy Policy";
		}
		if (title == null) {
			return new GaltevelServer.Response(404, "text/html; charset=utf-8", "");
		}
		return new GaltevelServer.Response(200, "text/html; charset=utf-8",
				title + " (" + parts[0] + ")\n1. This game is served by Galtevel.\n2. Read this before you play.");
	}

	private static GaltevelServer.Endpoint page(final String title) {
		return request -> new GaltevelServer.Response(200, "text/html; charset=utf-8",
				"<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
	}
}
