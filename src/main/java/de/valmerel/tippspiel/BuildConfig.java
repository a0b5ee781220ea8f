package de.valmerel.tippspiel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.valmerel.tippspiel";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.7";
  public static final int VERSION_CODE = 67;
}
