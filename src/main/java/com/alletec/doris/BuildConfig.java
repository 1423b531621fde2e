package com.alletec.doris;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alletec.doris";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_NAME = "ExoDoris";
  public static final String RELEASE_VERSION_NAME = "7.5.4";
  public static final int RELEASE_VERSION_CODE = 70504;
  public static final String IMA_VERSION_NAME = "3.35.1";
  public static final String VELNODEX_VERSION_NAME = "3.8.1";
  public static final String MEDIATAILOR_VERSION_NAME = "1.1.2";
}
