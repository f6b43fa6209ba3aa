/*
 * Immutable payment record handed to callbacks and sent to servers. The constructor takes the
 * order details from the caller and fills the game, market, platform, user and character identity
 * from CoreConstants as they stand at construction time. Gson turns every field into a compact
 * JSON object.
 */
package com.galtevel.pay;

import com.galtevel.core.common.CoreConstants;
import com.google.gson.Gson;

public class PayInfo {

	final public int gameId;
	final public int marketId;
	final public int platformId;
	final public String appCode;
	final public String userKey;
	final public String trackingCode;
	final public int payMarketId;

	final public int isTestPay;
	final public String orderId;// google, tstore 의 경우 ownerid
	final public String productId;
	final public String receipt;
	final public String optionResult;

	final public int worldCode;
	final public int serverCode;
	final public String charKey;
	final public String loginId;
	final public int productType;

	/**
	 * Parameters arrive in a different order from the fields: recepit becomes receipt, and
	 * isTestPay is an int rather than a boolean.
	 */
	public PayInfo(String appCode, String productId, int isTestPay,
			String optionResult, int payMarketId, String recepit,
			String trackingCode, String orderId, int productType) {
		this.trackingCode = trackingCode;
		this.gameId = CoreConstants.GAME_ID;
		this.marketId = CoreConstants.MARKET_ID;
		this.platformId = CoreConstants.PLATFORM_ID;
		this.appCode = appCode;
		this.payMarketId = payMarketId;
		this.isTestPay = isTestPay;
		this.orderId = orderId;
		this.productId = productId;
		this.userKey = CoreConstants.USER_KEY;
		this.loginId = CoreConstants.USER_ID;
		this.receipt = recepit;
		this.optionResult = optionResult;
		this.worldCode = CoreConstants.WorldCode;
		this.serverCode = CoreConstants.ServerCode;
		this.charKey = CoreConstants.CharKey;
		this.productType = productType;
	}

	/**
	 * JSon String 으로 변환 시 사용 (GsonBuilder setPrettyPrint()를 적용하지 않은 버전)
	 * 
	 * @return
	 */
	public String toJsonString() {
		// Gson uses field names as JSON keys, so renaming a field changes the payload that servers
		// receive.
		return new Gson().toJson(this);
	}

	/**
	 * JSon String 으로 변환 시 사용 (toJsonString() 과 동일)
	 * @return
	 */
	public String convertToJSonString() {
		return toJsonString();
	}

}
