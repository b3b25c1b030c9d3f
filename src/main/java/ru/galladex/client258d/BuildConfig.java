package ru.galladex.client258d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.galladex.client258d";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.8.5";
  public static final int VERSION_CODE = 7008005;
}
