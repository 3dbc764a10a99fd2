package com.dream.personalinfo;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
