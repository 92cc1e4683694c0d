/*
 * Tests what MainActivity offers the game: device facts, data partition sizes, asset lists, Umeng
 * events, runtime permissions, manifest metadata, OAID, device ids, QQ links and callbacks. It
 * also tests how the activity hosts the UnityPlayer view and forwards lifecycle calls to it.
 * Methods are called by name with one string through UnityScripts, and replies are read from
 * captured standard output. RecordedEvents shadows MobclickAgent and keeps only the last event;
 * com.umeng.analytics is listed as instrumented so that Robolectric can apply a shadow to that
 * library class. DevicePackageManager makes permission checks follow what a test has granted. Each
 * test builds a fully started activity and restores standard output afterwards.
 */
package com.unity3d.player;

import static com.lanrodex.sdklib.UnityScripts.call;
import static com.lanrodex.sdklib.UnityScripts.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.lanrodex.sdklib.GameConstants;
import com.lanrodex.sdklib.MainActivity;
import com.lanrodex.sdklib.UnityScripts;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.DevicePackageManager;

/** What the game asks of the activity that hosts it, through the real MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BaseActivityTest.RecordedEvents.class, DevicePackageManager.class},
        instrumentedPackages = "com.umeng.analytics")
public class BaseActivityTest
{
    /** Records the event that Umeng is handed, and on which thread. */
    @Implements(MobclickAgent.class)
    public static class RecordedEvents
    {
        /**
         * Holds the last event as eventId, map and thread suffix. It is reset to null before each
         * test and by tests that expect no event.
         */
        static String last;

        @Implementation
        public static void onEventObject(Context context, String eventId, Map<String, Object> map)
        {
            // The suffix is added only on the main looper's thread, so a test can tell an event
            // posted to the UI thread from one sent directly from a worker thread.
            last = eventId + " " + map + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : "");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void createActivity()
    {
        RecordedEvents.last = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        UnityScripts.listen();
    }

    @After
    public void stopListening()
    {
        UnityScripts.stopListening();
    }

    private String playerLog()
    {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
        {
            // Keeps only the first word of each message, giving a short sequence of the calls that
            // reached the player.
            log.append(item.msg.split(" ")[0]).append(' ');
        }
        return log.toString();
    }

    @Test
    public void hostsThePlayerAndForwardsToIt()
    {
        // The player view is expected as the first child of the content frame, and the activity as
        // UnityPlayer's current activity.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(1, ShadowLog.getLogsForTag("MiCommplatform").size()); // onUserAgreed
        assertEquals("created resume ", playerLog());

        // Three memory calls give only two lowMemory entries in the expected log, so one of them
        // is expected not to reach the player; the controller's stop step also leaves no entry.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        activity.onWindowFocusChanged(true);
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // newIntent is expected to replace the activity's intent, as the later check of its action
        // shows.
        controller.newIntent(new Intent("again"));
        controller.pause().stop().destroy();
        assertEquals("created resume lowMemory lowMemory windowFocusChanged injectEvent newIntent pause destroy ",
                playerLog());
        assertEquals("again", activity.getIntent().getAction());

        // Unloading the player is expected to move the task to the back.
        player.unload();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void answersDeviceFacts() throws Exception
    {
        call(activity, "getDeviceBrand", "Dev~OnBrand");
        call(activity, "getDeviceModel", "Dev~OnModel");
        call(activity, "getDeviceSDK", "Dev~OnSdk");
        call(activity, "getDeviceAndroidVersion", "Dev~OnVersion");

        // The SDK is answered as the plain API level number, 35 here; the other facts come
        // straight from Build.
        assertEquals("UnitySendMessage Dev.OnBrand(" + Build.BRAND + ")\n"
                + "UnitySendMessage Dev.OnModel(" + Build.MODEL + ")\n"
                + "UnitySendMessage Dev.OnSdk(35)\n"
                + "UnitySendMessage Dev.OnVersion(" + Build.VERSION.RELEASE + ")\n", heard());
    }

    @Test
    public void answersTheDataPartitionSizes() throws Exception
    {
        // Registers 1000000 total, 600000 free and 500000 available blocks. The expected sizes use
        // 4096-byte blocks and the available count, so the free reply is 4096 × 500000 =
        // 2048000000 bytes, formatted for display.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 500000);
        call(activity, "getTotalInternalMemorySize", "Dev~OnTotal");
        call(activity, "getAvailableInternalMemorySize", "Dev~OnFree");

        assertEquals("UnitySendMessage Dev.OnTotal(" + Formatter.formatFileSize(activity, 4096L * 1000000) + ")\n"
                + "UnitySendMessage Dev.OnFree(" + Formatter.formatFileSize(activity, 4096L * 500000) + ")\n", heard());
    }

    @Test
    public void listsAssetsOfAFolder() throws Exception
    {
        // The framework's own assets, which every device carries.
        assertEquals("android-logo-mask.png,android-logo-shine.png,clock_font.png,progress_font.png",
                call(activity, "getAllAssetsByPath", "images"));
        // Names are joined by commas in the order listed; an unknown folder gives an empty string
        // rather than null.
        assertEquals("", call(activity, "getAllAssetsByPath", "none"));
    }

    @Test
    public void handsTheEventToUmengOnTheUiThread() throws Exception
    {
        // The call comes from a separate thread, and nothing is recorded until the main looper
        // runs, which shows that the event is posted to the UI thread. The argument is the event
        // id and a JSON object joined by ~, and the recorded map holds the JSON fields.
        Thread unity = new Thread(() -> {
            try
            {
                call(activity, "onEventObject", "level_end~{\"lv\":3}");
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        unity.start();
        unity.join();
        assertNull(RecordedEvents.last);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("level_end {lv=3} on the UI thread", RecordedEvents.last);

        RecordedEvents.last = null;
        // Without a ~ part, nothing reaches Umeng, even after the looper runs.
        call(activity, "onEventObject", "level_end");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RecordedEvents.last);
    }

    @Test
    public void asksForARuntimePermission() throws Exception
    {
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        // The argument is target object, method and one permission name; nothing is sent while the
        // request is pending.
        call(activity, "checkAndRequestPermissions", "Perm~OnPerm~" + Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertEquals("", heard());

        // A denial answers -1. The grant is then recorded before any result arrives, a result
        // carrying a different request code is ignored, and the one with the original code answers
        // 0.
        activity.onRequestPermissionsResult(request.requestCode, audio, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(audio);
        activity.onRequestPermissionsResult(request.requestCode + 1, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(request.requestCode, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("UnitySendMessage Perm.OnPerm(-1)\nUnitySendMessage Perm.OnPerm(0)\n", heard());

        // Already held: answered at once, with no new request.
        UnityScripts.listen();
        call(activity, "checkAndRequestPermissions", "Perm~OnHeld~" + Manifest.permission.RECORD_AUDIO);
        assertEquals("UnitySendMessage Perm.OnHeld(0)\n", heard());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void readsTheChannelFromTheManifest() throws Exception
    {
        // Expected to return the channel meta-data from the manifest, which equals
        // GameConstants.Channel.
        assertEquals(GameConstants.Channel, call(activity, "readMeta", ""));
    }

    @Test
    public void oaidAnswersEmptyWithoutACertificate() throws Exception
    {
        // Called twice while no certificate is set up. After the looper runs, both calls have
        // answered an empty OAID and isCertInit stays false.
        call(activity, "getOAID", "Ids~OnOaid");
        call(activity, "getOAID", "Ids~OnOaid");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(GameConstants.isCertInit);
        assertEquals("UnitySendMessage Ids.OnOaid()\nUnitySendMessage Ids.OnOaid()\n", heard());
    }

    @Test
    public void supportAnswersFromTheSupplier() throws Exception
    {
        call(activity, "getOAID", "Ids~OnOaid");
        UnityScripts.listen();
        IdSupplier supplier = new IdSupplierImpl()
        {
            @Override
            public String getOAID()
            {
                return "oaid-1";
            }
        };
        // The earlier getOAID call stored Ids/OnOaid as the target. Of these three support calls,
        // two lines are heard: one empty OAID, and then oaid-1 from the last call, made with
        // isArchSupport true.
        activity.support(null);
        GameConstants.isArchSupport = false;
        activity.support(supplier);
        GameConstants.isArchSupport = true;
        activity.support(supplier);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("UnitySendMessage Ids.OnOaid()\nUnitySendMessage Ids.OnOaid(oaid-1)\n", heard());
    }

    @Test
    public void deviceIdIsAndroidIdUntilPhoneStateIsGranted() throws Exception
    {
        // getDeviceId_Android returns the stored ANDROID_ID as it is.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", call(activity, "getDeviceId_Android", ""));

        // Once READ_PHONE_STATE is granted, getDeviceId_2 is expected to return "unknown".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("unknown", call(activity, "getDeviceId_2", ""));
    }

    @Test
    public void joinsAQqGroupOrSaysQqIsMissing() throws Exception
    {
        // The third ~ field is the group key, and the started intent's data is a mqqopensdkapi
        // URI.
        call(activity, "JoinQQGroup", "a~b~K1");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        // checkActivities(true) makes starting an intent that no activity resolves fail, and the
        // activity then shows a toast saying QQ is missing or too old.
        shadowOf(app).checkActivities(true);
        call(activity, "JoinQQGroup", "a~b~K1");
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceOpensTheLinkOnlyWithQq() throws Exception
    {
        // Without the com.tencent.mobileqq package, a toast says QQ is missing and nothing starts;
        // once it is installed, the second field is opened as a VIEW link.
        call(activity, "jumpToCustomerService", "1~https://example.com/kf~wx");
        assertEquals("未安装QQ，请安装最新版本QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        call(activity, "jumpToCustomerService", "1~https://example.com/kf~wx");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/kf", opened.getDataString());
    }

    @Test
    public void callbacksReachTheGameAndToastsShow()
    {
        // Sets the global target, so UnityCallback sends to Obj.OnMsg; showToastTips shows a
        // toast, and getUnityActivity gives the current activity.
        GameConstants.CallGameObjectName = "Obj";
        GameConstants.CallMethodName = "OnMsg";
        GameConstants.UnityCallback("hi");
        GameConstants.showToastTips("tip");

        assertEquals("UnitySendMessage Obj.OnMsg(hi)\n", heard());
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        assertSame(activity, GameConstants.getUnityActivity());
    }
}
