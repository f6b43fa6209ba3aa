/*
 * Holds the push module's version string and release date in static, non-final fields.
 */
package com.galtevel.push.version;

public class SDK {
	public static String VERSION = "A.2.5.0";
	public static String DATE = "2015.10.05";
}
