// Stand-in for the AppsFlyer attribution SDK: there is no attribution server here, so it logs what it receives.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        Log.i(TAG, "init, dev key " + (devKey != null ? "set" : "missing"));
    }

    public void setCollectAndroidID(boolean collect) {
        Log.i(TAG, "collect Android ID: " + collect);
    }

    public void setCollectOaid(boolean collect) {
        Log.i(TAG, "collect OAID: " + collect);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "debug log: " + debug);
    }

    public void setImeiData(String imei) {
        Log.i(TAG, "IMEI data: " + imei);
    }

    public void start(Context context) {
        Log.i(TAG, "start");
        // Reports failure at once on the calling thread, whereas the real SDK delivers conversion
        // data later, after reaching its server.
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("no attribution server here");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
