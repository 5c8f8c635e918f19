// Replacement for the support library's runtime permission request: asks the activity itself.
package activitycompat;

import android.app.Activity;

public class ActivityPermissions {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
