/*
 * Checks answers that reach Lua other than as direct returns: opened links, work posted to the
 * main looper, the install referrer, analytics events and the face detect calls. Answers are read
 * from log lines by tag, and main looper work shows only after idling. The install referrer case
 * runs first with no Play Store, then registers a package, service and binder that hand back a
 * prepared bundle.
 */
package org.norvanex.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import platform.LuaApi;
import platform.PlatformBridge;

public class LuaServicesTest extends AppTest {

    /**
     * A custom-scheme link; appending "6" gives a second, distinct link.
     */
    private static final String LINK = "norvanex://open?room=5";

    @Test
    public void linksReachLuaOnStartAndOnNewIntent() {
        ActivityController<AppActivity> controller = start(launchIntent().setData(Uri.parse(LINK)));
        // A link in the launch intent reaches Lua during start.
        assertTrue(lua().contains("global handleIntent: " + LINK));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "6")));
        assertTrue(lua().contains("global handleIntent: " + LINK + "6"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        // A VIEW intent with no data is dropped, so only the two links were logged.
        assertEquals(2, lua().size());
    }

    @Test
    public void mainThreadDispatchReachesLuaOnceTheLooperRuns() {
        start();
        LuaApi.dispatchToMainThread(41);
        LuaApi.dispatchIntPairToLua(3, 4);
        // Both calls are posted to the main looper, so nothing has reached Lua yet.
        assertFalse(lua().contains("function 41: "));

        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs both calls: callback 41 gets an empty string and is released, and the int
        // pair arrives joined as "3,4".
        assertTrue(lua().contains("function 41: "));
        assertTrue(lua().contains("release 41"));
        assertTrue(lua().contains("global handleValues: 3,4"));
    }

    // The Play Store's install referrer service, as the install referrer client binds to it.
    private static void playStoreHoldsReferrer(final Bundle referrer) {
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = service.getPackageName();
        playStore.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to the service returns this binder, whose c method hands back the same bundle
        // for every request.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        return referrer;
                    }
                });
    }

    @Test
    public void installReferrerAnswersItsDetailsOrUnsupported() throws Exception {
        start();
        LuaApi.queryInstallReferrer(50);
        // The answer is posted, so the looper is idled. With no Play Store installed, the state is
        // "unsupported".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lua().contains("function 50: {\"state\" : \"unsupported\"}"));

        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=friend");
        // Each bundle key maps to one JSON field: install_referrer to referrerUrl, the click
        // timestamp to referrerClickTime, the install begin timestamp to appInstallTime, and
        // google_play_instant to instantExperienceLaunched.
        referrer.putLong("referrer_click_timestamp_seconds", 1700000000L);
        referrer.putLong("install_begin_timestamp_seconds", 1700000100L);
        referrer.putBoolean("google_play_instant", true);
        playStoreHoldsReferrer(referrer);
        // Clearing the log makes get(0) the answer to callback 51.
        ShadowLog.reset();
        LuaApi.queryInstallReferrer(51);
        shadowOf(Looper.getMainLooper()).idle();

        String answer = lua().get(0);
        JSONObject json = new JSONObject(answer.substring("function 51: ".length()));
        assertEquals("success", json.getString("state"));
        assertEquals("utm_source=friend", json.getString("referrerUrl"));
        assertEquals(1700000000L, json.getLong("referrerClickTime"));
        assertEquals(1700000100L, json.getLong("appInstallTime"));
        assertTrue(json.getBoolean("instantExperienceLaunched"));
    }

    @Test
    public void analyticsEventsReachTheirServices() {
        start();
        // Codes 1, 2 and 9 map to registration, login and purchase events.
        LuaApi.pushAppsFlyerEvent("1");
        LuaApi.pushAppsFlyerEvent("2");
        LuaApi.pushAppsFlyerEvent("9");
        LuaApi.pushAppsFlyerCustomEvent("level_up", "{\"level\":3}");
        LuaApi.pushAppsFlyerCustomEvent("level_up", "not json");
        assertTrue(log("AppsFlyerLib").contains("event af_complete_registration {af_registration_method=registration}"));
        assertTrue(log("AppsFlyerLib").contains("event af_login {af_login=login}"));
        // The valid custom event is logged after the purchase, so the purchase sits second to
        // last. The "not json" call logs its failure under AppsFlyer, not AppsFlyerLib.
        assertTrue(log("AppsFlyerLib").get(log("AppsFlyerLib").size() - 2).startsWith("event af_purchase "));
        assertTrue(log("AppsFlyerLib").contains("event level_up {level=3}"));
        assertTrue(log("AppsFlyer").contains("PushAppsFlyerCustomEvent: failed."));

        LuaApi.pushFacebookEvent("1");
        // Facebook code 1 logs a registration, and code 9 logs a purchase of 1.0 USD.
        LuaApi.pushFacebookEvent("9");
        assertTrue(log("AppEventsLogger").contains("event fb_mobile_complete_registration Bundle[{fb_registration_method=Facebook}]"));
        assertTrue(log("AppEventsLogger").contains("purchase 1.0 USD Bundle[{}]"));

        // The Firebase push returns false, and the Google Analytics call only has to not throw.
        assertFalse(LuaApi.pushFirebaseEvent("level", "{}"));
        LuaApi.pushGoogleAnalyticsEvent("level");
    }

    @Test
    public void faceDetectIsNotImplementedAndResetsItsState() {
        start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            LuaApi.openFaceDetect("title", 61);
            LuaApi.setFaceDetectServer("http://localhost");
            LuaApi.registerFaceDetectLangText("key", "value");
        } finally {
            System.setOut(out);
        }
        // Splitting on the message and subtracting one counts its matches, three here. This holds
        // only while some text follows the last match, because split drops trailing empty strings.
        assertEquals(3, printed.toString().split("not implemented on Android").length - 1);

        PlatformBridge.faceDetectState = 2;
        LuaApi.resetFaceDetectState();
        // The reset puts the shared state back to -1 from any value.
        assertEquals(-1, PlatformBridge.faceDetectState);
    }
}
