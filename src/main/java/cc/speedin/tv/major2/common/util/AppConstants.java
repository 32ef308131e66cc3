package cc.speedin.tv.major2.common.util;

/**
 * 常量
 */
public class AppConstants {
    /** Path of the app's database; InvpnApplication fills in the data dir once at start. */
    public static String DB_PATH_FORMAT = "%s/databases/invpn.db";

    /** Apps that smart mode accelerates when the user has chosen none. */
    public static final String[] TV_VIDEO_APP_PACKAGES = {
            "com.google.android.youtube.tv",
            "com.netflix.ninja",
            "com.amazon.amazonvideo.livingroom",
            "com.disney.disneyplus",
            "com.hulu.livingroomplus"
    };

    /** Images downloaded by NetworkSpeedTester, from the back end's host. */
    public static final String[] SPEED_TEST_IMAGE_URLS = {
            ServicePath.WS_BASE_URL + "img/speed_test.png"
    };
}
