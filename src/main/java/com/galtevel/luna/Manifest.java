package com.galtevel.luna;

/**
 * Permission name constants. The string embeds this package name, com.galtevel.luna.
 */
public final class Manifest {
	public static final class permission {
		/**
		 * The permission name for getting GCM-messages.
		 */
		final public static String C2D_MESSAGE="com.galtevel.luna.permission.C2D_MESSAGE";
	}
}
