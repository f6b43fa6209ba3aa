/*
 * Holds the C2D_MESSAGE permission name as a constant, in a manifest-style permission class.
 */
package com.galtevel.sdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galtevel.luna.permission.C2D_MESSAGE";
    }
}
