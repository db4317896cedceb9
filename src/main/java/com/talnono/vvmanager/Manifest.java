/*
 * Holds the app-specific permission string for push messages.
 */
package com.talnono.vvmanager;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.talnono.vvmanager.permission.JPUSH_MESSAGE";
  }
}
