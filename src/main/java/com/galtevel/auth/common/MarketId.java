/*
 * Integer codes for app markets, numbered 2 through 8; none is 0, the default getMarketId returns.
 */
package com.galtevel.auth.common;

public class MarketId {
	public static final int T_STORE = 2;
	public static final int OLLEH_MARKET = 3;
	public static final int U_PLUS_MARKET = 4;
	public static final int GOOGLE_PLAY = 5;
	public static final int SAMSUNG_APPS = 6;
	public static final int N_STORE = 7;
	public static final int AFREECA_TV = 8;
}
