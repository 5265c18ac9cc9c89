/*
 * Holds the Getui push service permission name for this app.
 */
package com.peltavex.yige;

public final class Manifest {
  public static final class permission {
    public static final String yige="getui.permission.GetuiService.com.peltavex.yige";
  }
}
