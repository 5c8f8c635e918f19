// Stand-in for the ShareTrace install-tracing SDK: there is no tracing server here, so it logs that it started.
package cn.net.shoot.sharetracesdk;

import android.app.Application;
import android.util.Log;

public class ShareTrace {

    public static void init(Application application) {
        Log.i("ShareTrace", "started for " + application.getPackageName());
    }
}
