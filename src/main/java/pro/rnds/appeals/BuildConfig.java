package pro.rnds.appeals;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pro.rnds.appeals";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0";
  public static final String MAPKIT_API_KEY = "YOUR_MAPKIT_API_KEY";
}
