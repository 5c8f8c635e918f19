/*
 * Drives the device-facing calls of LuaApi on a launched AppActivity and checks each result,
 * either as a return value or as a LuaBridge log line. Permission flows are played by reading the
 * last permission request and feeding a result back through onRequestPermissionsResult. The image
 * picker is answered through receiveResult. Dialog clicks need the main looper idled before their
 * effects show.
 */
package org.norvanex.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import platform.LuaApi;

public class DeviceJobsTest extends AppTest {

    private AppActivity activity;

    @Before
    public void launch() {
        activity = start();
    }

    @Test
    public void deviceInfoReportsThisDevice() {
        // Writes the Android ID that getDeviceId should read back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 512 MiB is 536870912 bytes, which the call reports as 512 whole megabytes.
        memoryInfo.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        assertEquals("org.norvanex.lua", LuaApi.getAppPackageName());
        assertEquals(35, LuaApi.getSdkVersion());
        assertEquals(Build.MODEL, LuaApi.getDeviceModel());
        assertEquals("a1b2c3", LuaApi.getDeviceId());
        assertEquals(512, LuaApi.getAvailableMemoryMb());
    }

    @Test
    public void permissionRequestAnswersLuaWhetherGrantedOrDenied() {
        // Robolectric grants no permission by default, so the camera permission starts out
        // missing.
        assertFalse(LuaApi.hasPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(LuaApi.hasPermission(Manifest.permission.CAMERA));

        LuaApi.requestPermission(Manifest.permission.CAMERA, 21);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The general permission request uses request code 10086, and a granted result answers
        // callback 21 with "success".
        assertEquals(10086, request.requestCode);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(lua().contains("function 21: success"));

        LuaApi.requestPermission(Manifest.permission.CAMERA, 22);
        // A denied result for the same request code answers the new callback 22 with "failed".
        activity.onRequestPermissionsResult(10086, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(lua().contains("function 22: failed"));
    }

    // Asks for the image permission, grants it, and returns the picker that the activity then starts.
    private ShadowActivity.IntentForResult pickWithPermission() {
        LuaApi.startImagePick(31, 32);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Image picking asks for its permission under request code 101 and, once that is granted,
        // starts the picker under request code 1.
        assertEquals(101, request.requestCode);
        // Also grants the permission in the shadow application, so a later check sees it held.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(1, picker.requestCode);
        return picker;
    }

    @Test
    public void pickedImageReachesLuaAsBase64AndLength() throws Exception {
        // These are seven bytes, so the second callback should get "7" while the first gets their
        // Base64 text.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), image);

        ShadowActivity.IntentForResult picker = pickWithPermission();
        // Returns the temp file's URI as the picker's result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertTrue(lua().contains("function 31: " + Base64.encodeToString(image, Base64.DEFAULT)));
        assertTrue(lua().contains("function 32: " + image.length));
    }

    @Test
    public void pickedImageWithNoPathRowAnswersNull() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // One cursor has the path column but no rows; the other has a row but no path column. Each
        // must answer null to 31 and release 32, so both counts reach 2.
        RoboCursor empty = new RoboCursor();
        empty.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        empty.setResults(new Object[0][]);
        RoboCursor noPathColumn = new RoboCursor();
        noPathColumn.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DISPLAY_NAME));
        noPathColumn.setResults(new Object[][]{{"7.png"}});
        // Granting the permissions up front lets startImagePick go straight to the picker, with no
        // permission request to answer.
        shadowOf(activity.getApplication()).grantPermissions(activity.permissions);

        for (RoboCursor cursor : new RoboCursor[]{empty, noPathColumn}) {
            shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
            LuaApi.startImagePick(31, 32);
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        assertEquals(2, Collections.frequency(lua(), "function 31: null"));
        assertEquals(2, Collections.frequency(lua(), "release 32"));
    }

    @Test
    public void imagePickCancelledOrDeniedAnswersNull() {
        ShadowActivity.IntentForResult picker = pickWithPermission();
        // A cancelled pick sends null to the first callback and releases the second.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lua().contains("function 31: null"));
        assertTrue(lua().contains("release 32"));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        LuaApi.startImagePick(33, 34);
        // A denial shows a dialog asking for a manual grant instead of answering at once.
        activity.onRequestPermissionsResult(101, activity.permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permission disabled, please grant manually", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lua().contains("function 33: null"));
        assertTrue(lua().contains("release 34"));

        activity.onRequestPermissionsResult(101, activity.permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After another denial, the positive button opens this app's details settings and finishes
        // the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:org.norvanex.lua", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageToGallerySavesAnExistingImageOnly() throws Exception {
        File file = File.createTempFile("saved", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("success", LuaApi.saveImageToGallery(file.getPath(), "title", "description"));
        // A path with no file behind it gives "fail".
        assertEquals("fail", LuaApi.saveImageToGallery(file.getPath() + ".missing", "title", "description"));
    }

    @Test
    public void copiedTextComesBackFromTheClipboard() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        LuaApi.copyToClipboard("abc");
        // Polls up to 100 times, 50 ms apart, so the copy has about five seconds to show up before
        // the read.
        for (int i = 0; i < 100 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(50);
        }

        // A one-slot array carries the result out, since the anonymous thread can only capture
        // effectively final locals. join makes the write visible before the check.
        final String[] text = new String[1];
        Thread glThread = new Thread() {
            public void run() {
                text[0] = LuaApi.getClipboardText();
            }
        };
        glThread.start();
        glThread.join();
        assertEquals("abc", text[0]);
    }

    @Test
    public void restartSetsAnAlarmWithTheLaunchIntentThenEndsTheProcess() {
        LuaApi.restartApp();

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent must hold the launch component plus the extra REBOOT set to
        // "reboot".
        Intent relaunch = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(launchIntent().getComponent(), relaunch.getComponent());
        assertEquals("reboot", relaunch.getStringExtra("REBOOT"));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void setOrientationFollowsTheModeAsWritten() {
        // Each row holds the mode passed, the requested orientation expected and the stored mode
        // expected. 1 gives landscape and stores 2, and 2 gives portrait and stores 1. Both 3 and
        // the unknown 9 give user orientation and store 3.
        int[][] cases = {
                {1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 2},
                {2, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 1},
                {3, ActivityInfo.SCREEN_ORIENTATION_USER, 3},
                {9, ActivityInfo.SCREEN_ORIENTATION_USER, 3},
        };
        for (int[] c : cases) {
            LuaApi.setOrientation(c[0]);
            assertEquals(c[1], activity.getRequestedOrientation());
            assertEquals(c[2], AppActivity.orientationMode);
        }
    }
}
