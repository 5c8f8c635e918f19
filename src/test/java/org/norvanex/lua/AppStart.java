package org.norvanex.lua;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: the start command. Does the launcher's part under Robolectric, the Android host here.
 */
public class AppStart extends AppTest {

    @Test
    public void launch() {
        // Sends Robolectric's log output to the console, so the start can be followed.
        ShadowLog.stream = System.out;
        AppActivity activity = start();
        System.out.println("started " + activity.getPackageName());
    }
}
