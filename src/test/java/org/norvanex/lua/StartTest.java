/*
 * Launches AppActivity as the launcher would and checks what onCreate leaves behind. That covers
 * the static instance, the keep-screen-on window flag, the image permission list and the start-up
 * log lines of the analytics and tracing services.
 */
package org.norvanex.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherStartRunsOnCreateThrough() {
        AppActivity activity = start();

        assertSame(activity, AppActivity.instance);
        // The flag is masked out of the window flags, so any nonzero result means it is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, activity.permissions);
        assertTrue(log("AppEventsLogger").contains("activated org.norvanex.lua"));
        assertTrue(log("AppsFlyerLib").contains("start"));
        assertTrue(log("ShareTrace").contains("started for org.norvanex.lua"));
    }
}
