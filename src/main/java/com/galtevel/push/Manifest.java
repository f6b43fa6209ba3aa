/*
 * Declares the C2D_MESSAGE permission name as a constant string.
 */
package com.galtevel.push;

public final class Manifest {

/* Permissions */
  public final static class permission {
    public final static String C2D_MESSAGE = "com.galtevel.actozgcm.permission.C2D_MESSAGE";
  }
}
