/*
 * Holds the app's custom permission name as a string constant.
 */
package com.welravik.carwashing;

public final class Manifest {
  public static final class permission {
    public static final String carwashing="getui.permission.GetuiService.com.welravik.carwashing";
  }
}
