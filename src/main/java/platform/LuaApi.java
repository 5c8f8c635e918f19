/*
 * Each method passes its arguments unchanged to the same-named static method of AppActivity and
 * returns that method's result. The one exception is getDeviceId, which calls getAndroidDeviceId.
 * No state is kept here, so every behaviour, thread choice and answer comes from AppActivity. The
 * int callback ids are handles to Lua functions, and the tests expect answers to come back as
 * calls of those functions.
 */
package platform;

import org.norvanex.lua.AppActivity;

/**
 * The static entry points that the game's Lua scripts call through the engine's Lua bridge.
 */
public class LuaApi {

    public static String getClipboardText() {
        return AppActivity.getClipboardText();
    }

    public static void restartApp() {
        AppActivity.restartApp();
    }

    public static int getSdkVersion() {
        return AppActivity.getSdkVersion();
    }

    public static void copyToClipboard(String text) {
        AppActivity.copyToClipboard(text);
    }

    public static void resetFaceDetectState() {
        AppActivity.resetFaceDetectState();
    }

    public static String getAppPackageName() {
        return AppActivity.getAppPackageName();
    }

    /**
     * Both ids are Lua handles. The tests expect a picked image to reach the first as Base64 and
     * its byte count to reach the second. A cancel, a denied permission or a path that cannot be
     * read sends null to the first and releases the second.
     */
    public static void startImagePick(int successCallbackId, int failureCallbackId) {
        AppActivity.startImagePick(successCallbackId, failureCallbackId);
    }

    public static String saveImageToGallery(String imagePath, String title, String description) {
        return AppActivity.saveImageToGallery(imagePath, title, description);
    }

    /**
     * The tests expect this to wait for the main looper, then call the function once with an empty
     * string and release it.
     */
    public static void dispatchToMainThread(int callbackId) {
        AppActivity.dispatchToMainThread(callbackId);
    }

    public static void queryInAppProducts(String productId, int callbackId) {
        AppActivity.queryInAppProducts(productId, callbackId);
    }

    public static void openFaceDetect(String title, int success) {
        AppActivity.openFaceDetect(title, success);
    }

    /**
     * The tests expect "success" or "failed" to reach callId once the user responds.
     */
    public static boolean requestPermission(String permission, int callId) {
        return AppActivity.requestPermission(permission, callId);
    }

    public static void pushFacebookEvent(String jsonString) {
        AppActivity.pushFacebookEvent(jsonString);
    }

    public static String getDeviceId() {
        return AppActivity.getAndroidDeviceId();
    }

    public static void queryAndBuyProduct(String productId) {
        AppActivity.queryAndBuyProduct(productId);
    }

    public static void startPurchase(String productId, int callbackId) {
        AppActivity.startPurchase(productId, callbackId);
    }

    public static void queryInstallReferrer(int callbackId) {
        AppActivity.queryInstallReferrer(callbackId);
    }

    public static void pushGoogleAnalyticsEvent(String eventName) {
        AppActivity.pushGoogleAnalyticsEvent(eventName);
    }

    public static void pushAppsFlyerCustomEvent(String eventName, String jsonString) {
        AppActivity.pushAppsFlyerCustomEvent(eventName, jsonString);
    }

    public static void setFaceDetectServer(String serverUrl) {
        AppActivity.setFaceDetectServer(serverUrl);
    }

    public static void registerFaceDetectLangText(String textKey, String textValue) {
        AppActivity.registerFaceDetectLangText(textKey, textValue);
    }

    public static boolean hasPermission(String permission) {
        return AppActivity.hasPermission(permission);
    }

    public static String getDeviceModel() {
        return AppActivity.getDeviceModel();
    }

    public static void dispatchIntPairToLua(int value1, int value2) {
        AppActivity.dispatchIntPairToLua(value1, value2);
    }

    public static void setOrientation(int orientationMode) {
        AppActivity.setOrientation(orientationMode);
    }

    public static int getAvailableMemoryMb() {
        return AppActivity.getAvailableMemoryMb();
    }

    public static boolean pushFirebaseEvent(String key, String jsonString) {
        return AppActivity.pushFirebaseEvent(key, jsonString);
    }

    /**
     * The tests expect only the first connection to answer its callback, with true; ids passed
     * after that are released unanswered.
     */
    public static void initBilling(String key, int callbackId) {
        AppActivity.initBilling(key, callbackId);
    }

    public static void pushAppsFlyerEvent(String jsonString) {
        AppActivity.pushAppsFlyerEvent(jsonString);
    }
}
