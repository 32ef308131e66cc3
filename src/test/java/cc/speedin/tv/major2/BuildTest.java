package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's R, manifest and resources load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void manifestAndResourcesLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(BuildConfig.APPLICATION_ID, context.getPackageName());
        assertEquals("SpeedIn TV", context.getString(R.string.app_name));
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals("100000000", String.valueOf(info.metaData.get("UMENG_CHANNEL")));
    }
}
