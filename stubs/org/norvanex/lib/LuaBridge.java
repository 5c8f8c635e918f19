// Stand-in for the engine's Lua VM: each call logs, with the tag LuaBridge, what Lua receives.
package org.norvanex.lib;

import android.util.Log;

public class LuaBridge {

    private static final String TAG = "LuaBridge";

    public static void callLuaFunctionWithString(int functionId, String value) {
        Log.i(TAG, "function " + functionId + ": " + value);
    }

    public static void releaseLuaFunction(int functionId) {
        Log.i(TAG, "release " + functionId);
    }

    public static void callLuaGlobalFunctionWithString(String functionName, String value) {
        Log.i(TAG, "global " + functionName + ": " + value);
    }
}
