/*
 * Integer identifiers for login platforms, with NONE as 0.
 */
package com.galtevel.core.option;

public interface PlatformId {
	public static final int NONE     = 0;
	public static final int OZWIZ	 = 1;
	public static final int KAKAO     = 2;
	public static final int LINE 	= 3;
}
