package com.lanbevo.citypizza.CityPizza;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.lanbevo.citypizza.CityPizza.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demoapp";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "2.04";
  public static final boolean DEBUG = false;
}
