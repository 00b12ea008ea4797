package org.fenvefen.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.fenvefen.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clean";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.0";
}
