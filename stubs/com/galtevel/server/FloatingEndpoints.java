/*
 * Stand-in Galtevel server: the floating menu. POST FLOATING_URL/menu/list/<gameId> answers
 * {"Result":0,"Message":"","Data":[...]} with the buttons the stand-in holds for that game, keeping
 * those for the request's Language (a button's LanguageCode, "" for every language) and UserType
 * (the user type a button is held for, 0 for every user); a game with none gets an empty Data.
 * Each ImageUrl points at /floating/image/<name>.png?size=<px>, a small square PNG drawn here: a circle
 * with the button's name on it.
 */
package com.galtevel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class FloatingEndpoints {

	/** Held per game: ButtonNo, ButtonCode, LinkType, Link (under the root), Sort, LanguageCode, Sequence, UserType, image, size. */
	private static final Map<Integer, Object[][]> MENUS = new HashMap<Integer, Object[][]>();

	static {
		MENUS.put(8, new Object[][] {
				{ 801, 10, 0, "", 2, "", 3, 0, "coupon", 40 },
				{ 802, 2, 0, "", 1, "", 0, 0, "notice", 30 },
				{ 803, 11, 2, "/notice/Board/List?event=803", 3, "en", 0, 0, "ad", 50 },
				{ 804, 9, 0, "", 4, "ko", 0, 0, "vip", 20 },
				{ 805, 1, 0, "", 5, "", 0, 2, "myinfo", 20 } });
	}

	static void register(GaltevelServer server) {
		server.on("/floating/menu/list/", request -> {
			JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
			String gameId = request.path.substring("/floating/menu/list/".length());
			Object[][] menu = MENUS.get(Integer.valueOf(gameId));
			JsonArray data = new JsonArray();
			for (int i = 0; menu != null && i < menu.length; i++) {
				Object[] b = menu[i];
				String lang = (String) b[5];
				int userType = (Integer) b[7];
				if ((!lang.isEmpty() && !lang.equals(body.get("Language").getAsString())) || (userType != 0 && userType != body.get("UserType").getAsInt())) {
					continue;
				}
				JsonObject item = new JsonObject();
				item.addProperty("ImageUrl", server.getRoot() + "/floating/image/" + b[8] + ".png?size=" + b[9]);
				item.addProperty("ButtonNo", (Integer) b[0]);
				item.addProperty("ButtonCode", (Integer) b[1]);
				item.addProperty("LinkType", (Integer) b[2]);
				item.addProperty("Link", ((String) b[3]).isEmpty() ? "" : server.getRoot() + b[3]);
				item.addProperty("Sort", (Integer) b[4]);
				item.addProperty("LanguageCode", lang);
				item.addProperty("Sequence", (Integer) b[6]);
				data.add(item);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("Result", 0);
			answer.addProperty("Message", "");
			answer.add("Data", data);
			return GaltevelServer.Response.json(200, answer.toString());
		});
		server.on("/floating/image/", request -> {
			int size = Integer.parseInt(request.query.replace("size=", ""));
			String name = request.path.substring("/floating/image/".length()).replace(".png", "");
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			// a circle in a colour of its own, with the button's name on it
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.getHSBColor(Math.floorMod(name.hashCode(), 12) / 12f, 0.6f, 0.6f));
			g.fillOval(0, 0, size, size);
			g.setColor(Color.WHITE);
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, size / 3);
			while (g.getFontMetrics(font).stringWidth(name) > size * 0.8f) {
				font = font.deriveFont(font.getSize2D() - 1);
			}
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(name, (size - metrics.stringWidth(name)) / 2, (size - metrics.getHeight()) / 2 + metrics.getAscent());
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return new GaltevelServer.Response(200, "image/png", png.toByteArray());
		});
	}
}
