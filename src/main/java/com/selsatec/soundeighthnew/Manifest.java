/*
 * Exposes one custom permission name as a compile-time string constant, nested under a permission
 * holder class.
 */
package com.selsatec.soundeighthnew;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.selsatec.soundeighthnew.permission.C2D_MESSAGE";
  }
}
