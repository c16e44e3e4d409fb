package com.welravik.carwashing;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
