// Replacement for the support library's permission check: the context's answer for this process.
package contentcompat;

import android.content.Context;
import android.os.Process;

public class ContextPermissions {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
