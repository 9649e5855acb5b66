package cn.seltatra.audiosharp;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/** Host: shared storage is mounted from the start, as on a phone (Robolectric starts with it removed). */
@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {

    /**
     * Always reports mounted, so code that checks the state before using shared storage goes
     * ahead.
     */
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
