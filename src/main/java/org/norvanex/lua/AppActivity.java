/*
 * Connects a Lua-scripted Android game to platform services: Google Play in-app billing, AppsFlyer
 * and Facebook analytics, runtime permissions, the clipboard, the gallery image picker, the
 * install referrer, and screen orientation. Lua calls the static methods with integer callback
 * ids. Every result goes back through callLuaWithString, which runs the Lua function on the GL
 * thread and then releases it, so each id is used once. Most static methods read the static
 * instance, which onCreate sets only when the activity is the task root. A purchase goes from
 * startPurchase through restorePurchases and consumePurchase to queryAndBuyProduct, and then
 * onPurchasesUpdated reports the outcome.
 */
package org.norvanex.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import billing.BillingStateCallback;
import billing.ConsumeCallback;
import billing.ConsumeRequest;
import billing.PurchaseUpdateListener;
import billing.PurchasesCallback;
import billing.SkuDetailsCallback;

import cn.net.shoot.sharetracesdk.ShareTrace;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.NorvanexEngine;
import org.norvanex.lib.LuaBridge;
import org.norvanex.lib.SharedLoader;
import org.json.JSONException;
import org.json.JSONObject;

import platform.DeviceInfo;
import platform.LuaApi;
import platform.PlatformBridge;

/**
 * The activity itself is the purchase listener given to the billing client, so onPurchasesUpdated
 * receives the result of every billing flow launched from here.
 */
public class AppActivity extends NorvanexActivity implements PurchaseUpdateListener {

    static {
        // Runs once when the class loads, before onCreate or any static bridge method can execute.
        SharedLoader.load();
    }

    public static AppEventsLogger facebookLogger;
    public static AppActivity instance = null;
    public static int permissionRequestCode = 10086;

    /**
     * Process-wide flag set by getClipboardText after it prepares a Looper, so that method calls
     * Looper.prepare only once.
     */
    public static Boolean looperPrepared = false;

    /**
     * Holds the id from the latest initBilling call. Both connection callbacks read this field,
     * not a captured copy, so a later initBilling call redirects them.
     */
    public static int iapCallbackId;
    private static String appsFlyerDevKey;
    public static int imageSuccessCallbackId;
    public static int imageFailureCallbackId;

    private static final int REQUEST_IMAGE_CODE = 100;

    /**
     * Stays -1 until setOrientation handles a mode of 1, 2 or 3.
     */
    public static int orientationMode = -1;
    private static BillingClient billingClient = null;
    /**
     * Product to buy once any owned purchases are consumed. onPurchasesUpdated clears it, except
     * on response code 7, where it is kept so the item is bought again after restorePurchases
     * consumes the owned copy.
     */
    public static String pendingProductId = null;
    public static int purchaseCallbackId;
    /**
     * A value of -1 means no Lua permission request is waiting for a result.
     */
    public static int permissionCallbackId = -1;
    /**
     * Bound to the main looper when the class loads, so its posts run on the UI thread whatever
     * thread calls the dispatch methods.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * On API 33 and above, onCreate replaces these two storage permissions with the single
     * media-images permission.
     */
    public String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Reads the dev key from the manifest meta-data and starts AppsFlyer with it. If the meta-data
     * bundle or key is missing, the exception is caught and the key stays null for init. It reads
     * instance, so it must run after onCreate sets that field.
     */
    private void initAppsFlyer() {
        try {
            ApplicationInfo ai = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            appsFlyerDevKey = bundle.getString("AF_DEV_KEY", null);
            System.out.println("AF_DEV_KEY: " + (appsFlyerDevKey != null ? "loaded" : "null"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The conversion and attribution callbacks only print what they receive; none of them
        // reaches Lua.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    System.out.println("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                System.out.println("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String,String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    System.out.println("attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }
            @Override
            public void onAttributionFailure( String errorMessage) {
                System.out.println("error onAttributionFailure : " + errorMessage);
            }
        };
        //now build the AppsFlyer lib
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, instance.getApplicationContext());
        // Turns off collection of the Android ID and OAID. The value from DeviceInfo is passed
        // separately through setImeiData below.
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectOaid(false);
        AppsFlyerLib.getInstance().setDebugLog(true);
        String deviceId = getAndroidDeviceId();
        System.out.println("deviceId: " + deviceId);
        AppsFlyerLib.getInstance().setImeiData(deviceId);
        AppsFlyerLib.getInstance().start(instance);
    }

    // Touches each LuaApi entry point
    public static void touchLuaApiEntryPoints() {
        LuaApi.getClipboardText();
        LuaApi.restartApp();
        LuaApi.getSdkVersion();
        LuaApi.copyToClipboard("");
        LuaApi.resetFaceDetectState();
        LuaApi.getAppPackageName();
        LuaApi.startImagePick(0, 0);
        LuaApi.saveImageToGallery("", "", "");
        LuaApi.dispatchToMainThread(0);
        LuaApi.queryInAppProducts("", 0);
        LuaApi.openFaceDetect("", 0);
        LuaApi.requestPermission("", 0);
        LuaApi.pushFacebookEvent("");
        LuaApi.getDeviceId();
        LuaApi.queryAndBuyProduct("");
        LuaApi.startPurchase("", 0);
        LuaApi.queryInstallReferrer(0);
        LuaApi.pushGoogleAnalyticsEvent("");
        LuaApi.pushAppsFlyerCustomEvent("", "");
        LuaApi.setFaceDetectServer("");
        LuaApi.registerFaceDetectLangText("", "");
        LuaApi.hasPermission("");
        LuaApi.getDeviceModel();
        LuaApi.dispatchIntPairToLua(0, 0);
        LuaApi.setOrientation(0);
        LuaApi.getAvailableMemoryMb();
        LuaApi.pushFirebaseEvent("", "");
        LuaApi.initBilling("", 0);
        LuaApi.pushAppsFlyerEvent("");
    }

    /**
     * Connects the billing client once. A repeat call only releases the new callback without
     * calling it, but it still replaces iapCallbackId first, so a later disconnect reports to the
     * newest id.
     */
    public static void initBilling(String key, int callbackId) {
        iapCallbackId = callbackId;
        if (billingClient != null) {
            releaseLuaCallback(callbackId);
            return;
        }
        (billingClient = BillingClient.newBuilder(instance).setListener(instance).lqxg().jkbg()).startConnection(new BillingStateCallback() {
            @Override
            public void onBillingServiceDisconnected() {
                callLuaWithString(iapCallbackId, "false");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A jkbg() value of 0 is the only result reported as "true"; every other value,
                // and a disconnect, reports "false".
                if (billingResult.jkbg() == 0) {
                    callLuaWithString(iapCallbackId, "true");
                } else {
                    callLuaWithString(iapCallbackId, "false");
                }
            }
        });
    }

    public static void startPurchase(String productId, int callbackId) {
        purchaseCallbackId = callbackId;
        pendingProductId = productId;
        restorePurchases();
    }



    /***
     * 商品查询，结果以 "true"/"false" 回调
     */
    public static void queryInAppProducts(String productId,int callbackId) {
        List<String> skuList = new ArrayList<>();
        //产品ID
        skuList.add("premium_upgrade");
        skuList.add("gas");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.avhl();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // If no client exists when the answer arrives, Lua is not called and the
                        // callback is never released.
                        if (billingClient==null)return;
                        if(billingResult==null){
                            callLuaWithString(callbackId, "false");
                            return;
                        }
                        if(billingResult.jkbg()==0){

                            callLuaWithString(callbackId, "true");

                        }
                        else{
                            callLuaWithString(callbackId, "false");
                        }

                    }
                });
    }
    /**
     * 消耗商品
     */

    private static void consumePurchase(String token){

        if (billingClient ==null || !billingClient.lqxg())return;

        ConsumeRequest consumeParams = ConsumeRequest.newBuilder().setPurchaseToken(token).build();

        ConsumeCallback listener = new ConsumeCallback() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.jkbg() == 0) {
                    //成功，开始购买
                    if (pendingProductId!=null)
                        queryAndBuyProduct(pendingProductId);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);

    }

    /***
     * 商品查询并唤起支付
     */
    public static void queryAndBuyProduct(String productId) {
        List<String> skuList = new ArrayList<>();
        //产品ID
        skuList.add(productId);
        skuList.add("gas");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.avhl();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if(billingResult.jkbg()==0&&skuDetailsList!=null && skuDetailsList.size()!=0){
                            for (SkuDetails skuDetails :skuDetailsList ) {
                                String type=skuDetails.jkbg();
                                if(productId.equals(type)){
                                    BillingFlowParams billingFlowParams =
                                            BillingFlowParams.jkbg()
                                                    .setSkuDetails(skuDetails)
                                                    .build();

                                    billingClient.launchBillingFlow(instance, billingFlowParams);
                                }
                            }
                        }
                        else{
                            callLuaWithString(purchaseCallbackId, "2");
                        }
                    }
                });
    }
    /**
     * Consumes every owned in-app purchase before buying. Each successful consume then calls
     * queryAndBuyProduct while pendingProductId is set. With no owned purchases, it buys the
     * pending product directly, or reports "2" when none is pending. A non-zero query result
     * reports nothing.
     */
    private static void restorePurchases() {


        if (billingClient == null || !billingClient.lqxg())return;
            billingClient.queryPurchasesAsync("inapp", new PurchasesCallback() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if(billingResult.jkbg()==0) {
                        if (list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                consumePurchase(list.get(i).lqxg());
                            }
                        }
                        else
                        {
                            if (pendingProductId != null) {
                                queryAndBuyProduct(pendingProductId);
                            } else {
                                callLuaWithString(purchaseCallbackId, "2");
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.jkbg();
        if (responseCode == 0) {
            if (list != null && list.size() != 0) {
                for (Purchase purchase : list) {
                    // Cleared before consuming, so consumePurchase's success callback does not
                    // start a second purchase of the same product.
                    pendingProductId = null;
                    String purchaseToken = purchase.lqxg();
                    consumePurchase(purchaseToken);
                    callLuaWithString(purchaseCallbackId, purchaseToken);
                }
                return;
            }
            callLuaWithString(purchaseCallbackId, "2");
        } else if (responseCode == 1) {
            callLuaWithString(purchaseCallbackId, "1");
        } else {
            if (responseCode == 7) {
                // 已拥有该商品，先消耗再购买
                restorePurchases();
                return;
            }
            callLuaWithString(purchaseCallbackId, "2");
        }
        // Reached after the "2" and "1" reports and after unknown error codes. The code 7 branch
        // returns earlier, so it keeps the pending product.
        pendingProductId = null;
    }

    /**
     * Cached after the first lookup and reused by later memory queries.
     */
    private static ActivityManager activityManager = null;
    private static ActivityManager getActivityManager(Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        return activityManager;
    }

    /**
     * Converts available bytes to whole megabytes by dividing by 1024 twice. For example,
     * 3,221,225,472 bytes gives 3072. Any exception leaves the byte count at 0, so the result is
     * 0.
     */
    public static int getAvailableMemoryMb() {
        long availableMem = 0;
        try {
            ActivityManager am = getActivityManager(instance);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            availableMem = mi.availMem;
        } catch (Exception e) {
        }

        return (int)(availableMem / 1024 / 1024);
    }

    public static String getAppPackageName() {
        return instance.getPackageName();
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    // Not getDeviceId(): since API 34 that name is Context's own instance method.
    public static String getAndroidDeviceId() {
        return DeviceInfo.getDeviceId(instance);
    }

    /**
     * Checks against the context returned by NorvanexActivity rather than instance, and returns
     * true only for PERMISSION_GRANTED.
     */
    public static boolean hasPermission(String permission) {
        int perm = ContextCompat.checkSelfPermission(NorvanexActivity.getContext(), permission);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests one permission under permissionRequestCode and remembers callId for the result. A
     * second request before the result arrives overwrites the first id. The return value is always
     * true; the real answer arrives later through onPermissionsResultCallback.
     */
    public static boolean requestPermission(String permission, int callId) {
        String permissions[] = {permission};
        ActivityCompat.requestPermissions(instance, permissions, permissionRequestCode);
        permissionCallbackId = callId; // will release callback
        return true;
    }

    /**
     * Copies the id and resets the field to -1 before posting, so a duplicate result for the same
     * request finds -1 and calls nothing. Only the first grant result counts; an empty array, as
     * on a cancelled request, reports "failed".
     */
    public void onPermissionsResultCallback(@NonNull String permissions[], @NonNull final int[] grantResults) {
        final int callId = permissionCallbackId;
        if (callId != -1) {
            permissionCallbackId = -1; // release first
            NorvanexEngine.runOnGLThread (new Runnable() {
                @Override
                public void run() {
                    boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    callLuaWithString(callId, granted ? "success" : "failed");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            onPermissionsResultCallback(permissions, grantResults);
        } else
        if (requestCode == REQUEST_IMAGE_CODE) {
            System.out.println("==========onRequestPermissionsResult-" + Integer.toString(REQUEST_IMAGE_CODE) + "===============");
            boolean hasPermissionDismiss = false;//有权限没有通过
            if (grantResults.length>0) {
                for(int i:grantResults){
                    if(i==PackageManager.PERMISSION_DENIED){
                        hasPermissionDismiss=true;
                    }
                }
            }//如果有权限没有被允许
            System.out.println("==========hasPermissionDismiss===============" + hasPermissionDismiss);
            if(hasPermissionDismiss)
                System.out.println("==========hasPermissionDismiss有权限没有通过===============");
            else{
                //全部权限通过，可以进行下一步操作。。。
                System.out.println("==========//全部权限通过，可以进行下一步操作。。。===============");
            }
        }
        else if (requestCode == 101) {
            System.out.println("==========onRequestPermissionsResult===============");
            boolean hasPermissionDismiss = false;//有权限没有通过
            // With an empty grantResults array no denial is found, so the picker below still
            // opens.
            for(int i:grantResults){
                if(i==PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }//如果有权限没有被允许
            if(hasPermissionDismiss) {
                System.out.println("相册回调处理hasPermissionDismiss有权限没有通过");
                showPermissionDialog();
            } else {
                //全部权限通过，可以进行下一步操作。。。
                System.out.println("==========//全部权限通过，可以进行下一步操作。。。===============");
                // 如果权限列表中的权限都已经授权，跳转至相册选择
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 is the one onActivityResult handles to read and return the chosen
                // image.
                instance.startActivityForResult(intent, 1);

            }
        }
    }

    /**
     * The argument is compared as a code, not parsed: "1" logs registration, "2" logs login, and
     * any other value logs the same fixed purchase of 1.0 USD.
     */
    public static void pushAppsFlyerEvent(String jsonString){
        System.out.println("--------PushAppsFlyerEvent---------:" + jsonString);
        if(jsonString.equals("1")){
            System.out.println("--------PushAppsFlyerEvent COMPLETE_REGISTRATION---------");
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("af_registration_method", "registration");
            AppsFlyerLib.getInstance().logEvent(instance, "af_complete_registration", eventMap);
        }
        else
        if(jsonString.equals("2")){
            System.out.println("--------PushAppsFlyerEvent LOGIN---------");
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("af_login", "login");
            AppsFlyerLib.getInstance().logEvent(instance, "af_login", eventMap);
        }
        else{
            System.out.println("--------PushAppsFlyerEvent PURCHASE---------");
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("af_revenue", 1.0);//购买的revenue
            eventMap.put("af_content_type", "Shirt");//商品名
            eventMap.put("af_content_id", "1");//商品ID
            eventMap.put("af_currency", "USD");
            AppsFlyerLib.getInstance().logEvent(instance, "af_purchase", eventMap);
        }
    }

    /**
     * Copies each top-level key of the JSON object into the event map unchanged, so nested objects
     * and arrays are passed as JSONObject or JSONArray values. A parse failure is logged, and no
     * event is sent.
     */
    public static void pushAppsFlyerCustomEvent(String eventName, String jsonString){
        try{
            JSONObject jsonObject=new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, Object> eventMap = new HashMap<String, Object>();
            while ( iterator.hasNext() ) {
                String tag = iterator.next();
                eventMap.put(tag, jsonObject.get(tag));
            }
            AppsFlyerLib.getInstance().logEvent(instance, eventName, eventMap);
        }
        catch(Exception e){
            Log.i("AppsFlyer", e.toString());
            Log.i("AppsFlyer", e.getMessage());
            Log.i("AppsFlyer", "PushAppsFlyerCustomEvent: failed.");
        }
    }

    /**
     * Returns at once; the copy happens later on a new thread, so a Lua call to getClipboardText
     * right after this may still see the old contents.
     */
    public static void copyToClipboard(final String text) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard;
                ClipData clip = null;
                try {
                    clipboard = (ClipboardManager) NorvanexActivity.getContext().getSystemService(CLIPBOARD_SERVICE);
                    clip = ClipData.newPlainText("Copied Text", text);
                    if (null != clipboard) {
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 开启线程
        Thread thread = new Thread() {
            public void run() {
                // The thread needs its own Looper because new Handler() with no argument binds to
                // the calling thread's looper.
                Looper.prepare();
                new Handler().post(runnable); //把runnable 丢入队列执行
                // quitSafely still delivers messages already due, so the runnable posted just
                // before runs, and then loop() returns and the thread ends.
                Looper.myLooper().quitSafely(); // the loop ends once the runnable has run
                Looper.loop();
            }
        };
        thread.start();
    }

    /**
     * Needs facebookLogger, which onCreate sets only for the task-root activity. "1" logs
     * registration; any other value logs a fixed purchase of 1.0 USD with no parameters.
     */
    public static void pushFacebookEvent(String jsonString) {
        System.out.println("--------PushFacebookEvent---------");
        if(jsonString.equals("1")){
            System.out.println("--------PushFacebookEvent EVENT_NAME_COMPLETED_REGISTRATION---------");
            Bundle parameters = new Bundle();
            parameters.putString("fb_registration_method", "Facebook");
            facebookLogger.logEvent("fb_mobile_complete_registration", parameters);

        }else{
            Bundle parameters = new Bundle();
            System.out.println("--------PushFacebookEvent BigDecimal---------");
            facebookLogger.logPurchase(
                    new BigDecimal("1.0"),
                    Currency.getInstance("USD"),
                    parameters);
        }
    }

    /**
     * Returns the text of the first clip item only when the primary clip is described as plain
     * text; otherwise it returns a fixed placeholder message. The looper flag is process-wide, so
     * only the first thread that calls this gets Looper.prepare.
     */
    public static String getClipboardText() {
        if (!looperPrepared) {
            Looper.prepare();
            looperPrepared = true;
        }
        ClipboardManager clipboard = (ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipDescription clipDesc = clipboard.getPrimaryClipDescription();
            if (clipDesc != null) {
                if (clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null) {
                        ClipData.Item item = clip.getItemAt(0);
                        return item.getText().toString();
                    }
                }
            }
        }
        return "未复制内容";
    }

    /**
     * Schedules the app's launch intent 500 ms ahead with a one-shot PendingIntent and then kills
     * this process, so the alarm brings the app back in a new process. When the package has no
     * launch intent, nothing happens and the process keeps running.
     */
    public static void restartApp() {
        Intent intent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
        if (intent != null) {
            intent.putExtra("REBOOT","reboot");
            PendingIntent restartIntent = PendingIntent.getActivity(
                    instance.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            //退出程序
            AlarmManager mgr = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒钟后重启应用
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Only logs its arguments; it always returns false.
     */
    public static boolean pushFirebaseEvent(String key,String jsonString){
        System.out.println("firebase_eventJSON :"+key+","+jsonString);
        System.out.println("firebase_eventJSON : not supported in AppActivity.java !");
        return false;
    }

    public static void pushGoogleAnalyticsEvent(String eventName) {
        System.out.println("PushGoogleAnalyticsEvent :" + eventName);
        System.out.println("FireBase not support for AppActivity.java");
    }

    /**
     * Returns "fail" when the file does not exist or the insert reports FileNotFoundException, and
     * "success" otherwise. It inserts the image into MediaStore and broadcasts a scan request for
     * the file URI. Other exceptions propagate to the caller.
     */
    public static String saveImageToGallery(String imagePath, String title, String description) {
        if (!new File(imagePath).exists()) {
            return "fail";
        }
        try {
            MediaStore.Images.Media.insertImage(NorvanexActivity.getContext().getContentResolver(), imagePath, title, description);
            Uri uri = Uri.fromFile(new File(imagePath));
            NorvanexActivity.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            return "success";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "fail";
        }
    }

    /**
     * Only logs; the success id is neither called nor released.
     */
    static public void openFaceDetect(String title, final int success) {
        System.out.println("AppActivity:openFaceDetect not implemented on Android.");
    }

    static public void setFaceDetectServer(String server_url) {
        System.out.println("AppActivity:setFaceDetectServer not implemented on Android.");
    }

    static public void registerFaceDetectLangText(String textKey, String textValue) {
        System.out.println("AppActivity:registerFaceDetectLangText not implemented on Android.");
    }

    /**
     * Frees a Lua callback on the GL thread without calling it. It is used for ids that get no
     * result, such as the image failure id on cancel.
     */
    static protected void releaseLuaCallback(final int callbackId) {
        NorvanexEngine.runOnGLThread (new Runnable() {
            @Override
            public void run() {
                LuaBridge.releaseLuaFunction(callbackId);
            }
        });
    }

    /**
     * Calls the Lua function with str and releases it in the same GL-thread task, so each callback
     * id must reach this method at most once.
     */
    static protected void callLuaWithString(final int callbackId, final String str) {
        NorvanexEngine.runOnGLThread (new Runnable() {
            @Override
            public void run() {
                LuaBridge.callLuaFunctionWithString(callbackId, str);
                LuaBridge.releaseLuaFunction(callbackId);
            }
        });
    }

    /**
     * Sets the shared face-detection state back to -1.
     */
    static public void resetFaceDetectState() {
        PlatformBridge.faceDetectState = -1;
    }

    /**
     * The ids are stored after the permission check or picker launch has begun. This still works
     * because both results arrive asynchronously, in onRequestPermissionsResult or
     * onActivityResult, after this method returns.
     */
    static public void startImagePick(int successCallbackId, int failureCallbackId) {
        instance.requestImagePermissionsAndPick(101);
        imageSuccessCallbackId = successCallbackId;
        imageFailureCallbackId = failureCallbackId;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setEnableVirtualButton(false);

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
            };
        }

        if (!isTaskRoot())return;

        // Set before initAppsFlyer and the logger, because both read instance.
        instance = this;
        AppEventsLogger.activateApp(this.getApplication());
        //Set up the facebookLogger for basic analytics.
        facebookLogger = AppEventsLogger.newLogger(instance);

        initAppsFlyer();
        ShareTrace.init(this.getApplication());
        PlatformBridge.handleIntent(this.getIntent());


    }

    /**
     * 申请图片读取权限
     * 跳转到系统选择文件界面或者相册
     */
    public List<String> pendingPermissions = new ArrayList<String>();
    /**
     * On API 23 and above, if any permission is missing, the whole permissions array is requested,
     * not just the missing ones. With code REQUEST_IMAGE_CODE nothing further happens; any other
     * code uses 101 and then the picker. Below API 23, permissions are granted at install, so the
     * picker opens directly unless the code is REQUEST_IMAGE_CODE.
     */
    private void requestImagePermissionsAndPick(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            pendingPermissions.clear();
            for (String permission : permissions) {
                int perm = ContextCompat.checkSelfPermission(instance, permission);
                if (perm != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permission);
                }
            }

            // 如果没有授权，则请求授权
            if (pendingPermissions.size() > 0) {
                if (requestCode == REQUEST_IMAGE_CODE)
                    ActivityCompat.requestPermissions(instance,
                        permissions,
                        REQUEST_IMAGE_CODE);
                else
                    ActivityCompat.requestPermissions(instance,
                            permissions,
                            101);
            } else {
                // 如果权限列表中的权限都已经授权，跳转至相册选择
                if (requestCode==REQUEST_IMAGE_CODE){
                    return;
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Result code 1 routes the picked image to onActivityResult.
                    instance.startActivityForResult(intent, 1);
                }
            }
        } else {

            if (requestCode==REQUEST_IMAGE_CODE){
                return;
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                instance.startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Created on first use and then reused, so its three listeners are attached only once.
     */
    public AlertDialog permissionDialog;
    /**
     * "Yes" opens this app's settings page and finishes the activity. "No" and the back key both
     * send "null" to the success id and release the failure id. Touching outside the dialog is
     * disabled, so these are its only exits.
     */
    private void showPermissionDialog() {
        if (null == permissionDialog) {
            //权限没通过，弹出手动授权对话框
            permissionDialog = new AlertDialog.Builder(instance)
                    .setMessage("Permission disabled, please grant manually")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissPermissionDialog();
                            Uri packageURI = Uri.parse("package:" + instance.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            instance.startActivity(intent);
                            instance.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissPermissionDialog();
                            //反馈null标识选择了取消
                            callLuaWithString(imageSuccessCallbackId,"null");
                            releaseLuaCallback(imageFailureCallbackId);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            //监听返回键
                            if(keyCode == KeyEvent.KEYCODE_BACK) {
                                if(permissionDialog.isShowing()) {
                                    permissionDialog.dismiss();
                                    //反馈null标识选择了取消
                                    callLuaWithString(imageSuccessCallbackId,"null");
                                    releaseLuaCallback(imageFailureCallbackId);
                                }
                            }
                            // Returning false leaves normal key handling in place after the Lua
                            // callback is sent.
                            return false;
                        }
                    })
                    .create();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        permissionDialog.show();
    }

    private void dismissPermissionDialog() {
        permissionDialog.cancel();
    }

    @SuppressLint("Range")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {// 选择系统图库图片后返回
            String img_path = null;
            System.out.println("相册回调处理requestCode: " + requestCode);
            System.out.println("相册回调处理resultCode: " + resultCode);
            //用户点击了取消，resultCode == RESULT_CANCELED，则反馈null标识
            if (RESULT_CANCELED == resultCode || null == data) {
                callLuaWithString(imageSuccessCallbackId,"null");
                releaseLuaCallback(imageFailureCallbackId);
                return;
            }

            Uri uri = data.getData();
            if(uri != null){
                System.out.println("相册回调处理uri != null");
            }else{
                System.out.println("相册回调处理uri == null");
                //表示没有选择任何图片，跳出代码，反馈null标识
                callLuaWithString(imageSuccessCallbackId,"null");
                releaseLuaCallback(imageFailureCallbackId);
                return;
            }

            // URIs with an authority, such as content URIs, are resolved through the MediaStore
            // DATA column. A URI without one uses its path as the file path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                // 查询选择图片
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);
                if (null == cursor) {
                    System.out.println("相册回调处理cursor == null");
                    //找不到路径表示存储中未找到照片，跳出代码，返回null标识
                    callLuaWithString(imageSuccessCallbackId,"null");
                    releaseLuaCallback(imageFailureCallbackId);
                    return;
                }
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // If the DATA column is absent, getColumnIndex returns -1 and img_path stays null,
                // which leads to the "null" report below.
                if (cursor.moveToFirst() && pathColumn >= 0) {
                    img_path = cursor.getString(pathColumn);
                }
                cursor.close();
            } else {
                img_path = uri.getPath();
            }

            FileInputStream in = null;
            if ( img_path != null ) {
                try {
                    File file = new File(img_path);
                    in = new FileInputStream(file);
                    // The buffer is sized from available() and filled by one read call. len is the
                    // count that call returned and is the number sent to Lua.
                    byte[] data_image = new byte[in.available()];
                    int len = in.read(data_image);
                    // Base64.DEFAULT inserts a line break every 76 output characters. A 3000-byte
                    // image gives 4000 encoded characters plus breaks, and the failure id then
                    // receives "3000".
                    String body = Base64.encodeToString(data_image, Base64.DEFAULT);
                    System.out.println("相册回调处理len:"+Integer.toString(len));
                    callLuaWithString(imageSuccessCallbackId,body);
                    callLuaWithString(imageFailureCallbackId,Integer.toString(len));
                } catch (FileNotFoundException e) {
                    System.out.println("相册回调处理in.read(data_image);catch (FileNotFoundException e)");
                    e.printStackTrace();
                    //没有图片，放回null
                    callLuaWithString(imageSuccessCallbackId,"null");
                    releaseLuaCallback(imageFailureCallbackId);
                } catch (IOException e) {
                    System.out.println("相册回调处理in.read(data_image); catch (IOException e");
                    e.printStackTrace();
                    //没有图片，放回null
                    callLuaWithString(imageSuccessCallbackId,"null");
                    releaseLuaCallback(imageFailureCallbackId);
                }
                finally{
                    if(in!=null){
                        try {
                            in.close();
                        }catch (IOException e) {
                            System.out.println("相册回调处理in== null");
                            e.printStackTrace();
                        }
                    }
                }

            }else{
                System.out.println("相册回调处理img_path == null");
                callLuaWithString(imageSuccessCallbackId,"null");
                releaseLuaCallback(imageFailureCallbackId);
            }
        }
    }

    /**
     * Mode 1 requests landscape and stores 2, mode 2 requests portrait and stores 1, and mode 3
     * requests the user's orientation and stores 3. Other values are ignored. The parameter
     * shadows the field, so the class name is needed to write the static.
     */
    public static void setOrientation(int orientationMode) {
        Log.i("setOrientation", "调用成功：------------>"+String.valueOf(orientationMode));
        switch (orientationMode) {
            case 1:
                instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                AppActivity.orientationMode = 2;
                break;
            case 2:
                instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                AppActivity.orientationMode = 1;
                break;
            case 3:
                instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                AppActivity.orientationMode = 3;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformBridge.handleIntent(intent);

    }

    /**
     * Posts to the main-thread handler so PlatformBridge.handleCallback runs on the UI thread
     * whatever thread calls this.
     */
    public static void dispatchToMainThread(final int callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformBridge.handleCallback(callbackId);
            }
        });
    }

    /**
     * Same main-thread hop as dispatchToMainThread, carrying two ints instead of a callback id.
     */
    public static void dispatchIntPairToLua(final int value1, final int value2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformBridge.handleValues(value1, value2);
            }
        });
    }
    /**
     * 查询安装来源，结果以 JSON 字符串回调给 Lua。
     */
    public static void queryInstallReferrer(final int callbackId) {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(NorvanexActivity.getContext()).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            // break leaves the switch, so endConnection still runs after this
                            // error.
                            callLuaWithString(callbackId, "{\"state\" : \"remote\"}");
                            break;
                        }
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                        JSONObject json = new JSONObject();
                        try {
                            json.put("state", "success");
                            json.put("referrerUrl", referrerUrl);
                            json.put("referrerClickTime", referrerClickTime);
                            json.put("appInstallTime", appInstallTime);
                            json.put("instantExperienceLaunched", instantExperienceLaunched);
                            callLuaWithString(callbackId, json.toString(4));
                        } catch (JSONException e) {
                            callLuaWithString(callbackId, "{\"state\" : \"json\"}");
                            // return skips the endConnection call below, unlike the other cases.
                            return;
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        callLuaWithString(callbackId, "{\"state\" : \"unsupported\"}");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        callLuaWithString(callbackId, "{\"state\" : \"unavailable\"}");
                        // Response codes not listed here send nothing to Lua, but the connection
                        // is still ended.
                        break;
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                callLuaWithString(callbackId, "{\"state\" : \"disconnected\"}");
            }
        });
    }
}
