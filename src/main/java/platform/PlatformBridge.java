/*
 * Moves platform events onto the engine's GL thread and delivers them to Lua there: a link that
 * opened the app, a one-shot callback id, or a pair of ints.
 */
package platform;

import android.content.Intent;
import android.net.Uri;

import org.norvanex.lib.LuaBridge;
import org.norvanex.lib.NorvanexEngine;

public class PlatformBridge {

    /**
     * LuaApi.resetFaceDetectState puts this back to -1, as the tests check.
     */
    public static int faceDetectState = -1;

    // A link that opened the app goes to the Lua global function "handleIntent".
    public static void handleIntent(Intent intent) {
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        NorvanexEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LuaBridge.callLuaGlobalFunctionWithString("handleIntent", data.toString());
            }
        });
    }

    /**
     * Calls the function with an empty string and then releases it, so each id is answered once.
     */
    public static void handleCallback(final int callbackId) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LuaBridge.callLuaFunctionWithString(callbackId, "");
                LuaBridge.releaseLuaFunction(callbackId);
            }
        });
    }

    public static void handleValues(final int value1, final int value2) {
        NorvanexEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The pair arrives as one string, so 3 and 4 become "3,4".
                LuaBridge.callLuaGlobalFunctionWithString("handleValues", value1 + "," + value2);
            }
        });
    }
}
