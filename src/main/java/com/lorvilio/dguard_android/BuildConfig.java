package com.lorvilio.dguard_android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.seventh.grupolimite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "grupolimite";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "4.1.15";
  public static final String application = "grupolimite";
  public static final String cnpj = "12345678000195";
}
