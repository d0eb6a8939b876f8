package com.melnelor.ruler;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
