/*
 * Holds the SDK version and release date as mutable public static strings.
 */
package com.galtevel.auth.version;

public class SDK {
	public static String VERSION = "A.2.5.1";
	public static String DATE = "2015.10.19";
}
