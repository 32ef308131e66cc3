package cc.speedin.tv.major2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cc.speedin.tv.major2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "invpn_googleplay";
  public static final int VERSION_CODE = 2030010;
  public static final String VERSION_NAME = "2.3.0.10";
}
