/*
 * Gives the tests one way to launch AppActivity and one way to read log lines by tag. Reading
 * those lines is how the tests see what Lua and the services received.
 */
package org.norvanex.lua;

import android.content.Context;
import android.content.Intent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts AppActivity as the launcher does, and reads what Lua received through the LuaBridge stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * setup drives the activity through create, start and resume, so onCreate has run when this
     * returns.
     */
    static ActivityController<AppActivity> start(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    static AppActivity start() {
        return start(launchIntent()).get();
    }

    /**
     * Messages come back in logging order and pile up until ShadowLog.reset, so tests reset before
     * reading by position.
     */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> lua() {
        return log("LuaBridge");
    }
}
