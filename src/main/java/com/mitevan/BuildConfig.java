package com.mitevan;

/**
 * Written by hand in place of the file the Android Gradle plugin generates, since this project
 * builds with Maven. The app reads its version through PackageManager, so only these fields exist.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.mitevan";
    public static final String BUILD_TYPE = "debug";
}
