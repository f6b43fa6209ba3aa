/*
 * Holds the parsed outcome of a promotion reply: the server success flag, a return code, type
 * text, and the promotion items in reply order.
 */
package com.galtevel.ingamesp.banner.network;

import java.util.ArrayList;
import java.util.List;

public class ApiResult {
	public static final int RETURN_CODE_HTTP_SUCCESS = 200;
	public static final int RETURN_CODE_HTTP_BAD_REQUEST = 400;
	public static final int RETURN_CODE_HTTP_NOT_FOUND = 404;
	public static final int RETURN_CODE_HTTP_INTERNAL_SERVICE_ERROR	= 500;
	
	public boolean success = false;
	public int code = -1;
	public String type = "";
	
	// Return
	public List<PromotionItem> listOfPromotionItem;

	public ApiResult() {
		listOfPromotionItem = new ArrayList<PromotionItem>();
	}
}
