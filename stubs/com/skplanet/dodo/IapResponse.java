/* Stand-in for SK planet's T store in-app payment plugin (com.skplanet.dodo.IapResponse): the store's answer, a JSON text. */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final byte[] mContent;

	public IapResponse(String content) {
		mContent = content.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return mContent.length;
	}

	public String getContentToString() {
		return new String(mContent, StandardCharsets.UTF_8);
	}
}
