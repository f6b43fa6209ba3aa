/* Stand-in for SK planet's T store IAP guide helper (com.skplanet.dev.guide.helper.ParamsBuilder): request parameters as "key=value&...". */
package com.skplanet.dev.guide.helper;

public class ParamsBuilder {
	private final StringBuilder mParams = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (mParams.length() > 0) mParams.append('&');
		mParams.append(key).append('=').append(value);
		return this;
	}

	public String build() {
		return mParams.toString();
	}
}
