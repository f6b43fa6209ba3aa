/* Stand-in for SK planet's T store IAP guide helper (com.skplanet.dev.guide.helper.ConverterFactory): T store's JSON answer read with Gson. */
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {

	public static class Converter {
		public Response fromJson(String json) {
			return new Gson().fromJson(json, Response.class);
		}
	}

	public static Converter getConverter() {
		return new Converter();
	}
}
