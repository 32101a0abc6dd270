package com.elvinia.cqkg.guopan;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
