/*
 * Groups option interfaces under one name: the market, platform, language and pay-market
 * interfaces inherit their constants from core and pay types, and Orientation defines its own
 * three int codes.
 */
package com.galtevel.sdk;

import com.galtevel.pay.GaltevelPay;

public interface GaltevelCommon {
	public interface MarketId extends com.galtevel.core.option.MarketId {}

	public interface PlatformId extends com.galtevel.core.option.PlatformId { }
	
	public interface Language extends com.galtevel.core.option.Language {}
	
	public interface PayMarketId extends GaltevelPay.PayMarketIdValue { }
	
	public interface Orientation {
		public static final int ORIENTATION_POTRAIT = 1;
		public static final int ORIENTATION_LANDSCAPE = 2;
		public static final int ORIENTATION_AUTO = 10;
	}
}
