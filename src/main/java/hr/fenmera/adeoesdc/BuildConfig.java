package hr.fenmera.adeoesdc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hr.fenmera.adeoesdc.adeo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adeo";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "5.00";
}
