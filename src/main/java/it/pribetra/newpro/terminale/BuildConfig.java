package it.pribetra.newpro.terminale;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "it.pribetra.newpro.terminale";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "0.18";
}
