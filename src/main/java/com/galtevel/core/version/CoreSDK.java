/*
 * Holds the core SDK version string and build date as static fields.
 */
package com.galtevel.core.version;

public class CoreSDK {
	public static String VERSION = "A.2.5.1";
	public static String DATE = "2015.10.26";
}
