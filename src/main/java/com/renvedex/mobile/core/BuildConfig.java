package com.renvedex.mobile.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "packageRelease";
  public static final String FLAVOR = "none";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String GATEWAY = "";
  public static final String SITE_REFERENCE = "";
  public static final String MERCHANT_USERNAME = "";
  public static final String MERCHANT_PASSWORD_JSON = "";
  public static final String MERCHANT_USERNAME_JSON = "";
  public static final String SITE_REFERENCE_JSON = "";
  public static final String JWT_KEY = "";
  public static final String SENTRY_DSN_CLIENT_KEY = "https://SENTRY_PUBLIC_KEY@SENTRY_ORG_ID.ingest.sentry.io/SENTRY_PROJECT_ID";
  public static final String DEVICE_PASSWORD = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.renvedex.mobile.core";
}
