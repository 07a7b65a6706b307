/*
 * Builds Worldship on a 1920 by 1080 mdpi screen and checks the screens around it and the static
 * calls Lua makes on it: lifecycle messages, device details, permissions, web pages, video,
 * restart and local notifications. Android services are Robolectric shadows, so each test drives
 * time with runFor on the paused main looper and reads results back from the shadows and from
 * Logs. Worldship keeps its views, scale factors and flags in static fields, so the values read
 * are those left by the activity built last. isVideoBack is reset before each build.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alsalin.games.worldship.DKbaidu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/** The logo and game screens, and what Lua asks of the game screen. */
@RunWith(RobolectricTestRunner.class)
public class WorldshipTest {
    private ActivityController<Worldship> controller;
    private Worldship game;

    @Before
    public void setUp() {
        Worldship.isVideoBack = false;
        // The scale checks below divide this screen by 1136 by 640: m_scaleX = 1920/1136 ≈ 1.6901
        // and m_scaleY = 1080/640 = 1.6875.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-mdpi");
        controller = Robolectric.buildActivity(Worldship.class).setup();
        game = controller.get();
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AlarmManager alarms() {
        return (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void logoScreenOpensGameAfterTwoSeconds() {
        // The logo screen's content is a FrameLayout, and it starts Worldship and finishes once
        // 2000 ms have run.
        Activity logo = Robolectric.buildActivity(BaiduLogoActivity.class).setup().get();
        assertTrue(shadowOf(logo).getContentView() instanceof FrameLayout);
        // Building the screen itself moves the looper's clock on by a few milliseconds.
        runFor(1900);
        assertNull(shadowOf(logo).getNextStartedActivity());
        runFor(100);
        assertEquals(Worldship.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void gameScreenIsBuiltOnCreate() {
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification());
        // Building another game clears notifications already posted, so the one posted just before
        // is gone.
        game = Robolectric.buildActivity(Worldship.class).setup().get();
        assertEquals(0, shadowOf(nm).size());

        // GLSurfaceView keeps its EGL config chooser in a private field. It is read here by
        // reflection to check that the game asked for RGB 565, no alpha, 16-bit depth and 8-bit
        // stencil.
        Object chooser = ReflectionHelpers.getField(Worldship.getGLSurfaceView(), "mEGLConfigChooser");
        for (String[] size : new String[][] {{"mRedSize", "5"}, {"mGreenSize", "6"}, {"mBlueSize", "5"},
                {"mAlphaSize", "0"}, {"mDepthSize", "16"}, {"mStencilSize", "8"}}) {
            assertEquals(size[0], Integer.parseInt(size[1]), (int) ReflectionHelpers.getField(chooser, size[0]));
        }
        assertSame(Worldship.getGLSurfaceView(), shadowOf(game).getContentView());
        // The game holds a wake lock while it runs; lifecycleTellsLuaOnlyAfterInit shows pause
        // releasing it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // m_lytp is the very object set on the web layout, so the sizes later read from it are the
        // web layout's.
        assertSame(Worldship.m_lytp, Worldship.m_webLayout.getLayoutParams());
        assertEquals(Gravity.CENTER, Worldship.m_lytp.gravity);
        assertEquals(1920 / 1136.0f, Worldship.m_scaleX, 1e-6);
        assertEquals(1080 / 640.0f, Worldship.m_scaleY, 1e-6);
        assertEquals("Worldship", Worldship.app_name);
    }

    @Test
    public void lifecycleTellsLuaOnlyAfterInit() {
        // Before setLuaInit, pause and resume send Lua nothing.
        controller.pause().resume();
        runFor(0);
        assertTrue(Logs.lua().isEmpty());

        // After setLuaInit, each pause and resume calls a Lua global with "1" and is passed on to
        // BDGameSDK.
        Worldship.setLuaInit();
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        runFor(0);
        assertEquals(Arrays.asList("global gameOnPause 1", "global gameOnResume 1"), Logs.lua());
        assertTrue(Logs.of("BDGameSDK").containsAll(Arrays.asList("onPause", "onResume")));
        // Resuming leaves the window in fullscreen mode.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // Back is not consumed (false) and does not finish the game.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing());
    }

    @Test
    public void deviceInfo() {
        ShadowBuild.setModel("Mi 9-SE");
        // getDeviceMode turns the space and hyphen in the model into underscores, while
        // getDeviceName returns the model unchanged.
        assertEquals("Mi_9_SE", BaiduHelper.getDeviceMode());
        assertEquals("Mi 9-SE", Worldship.getDeviceName());
        assertEquals(1, Worldship.getVersionCodeNum());
        assertTrue(Worldship.isNeedPermission());
        // The id parses as a UUID but is not written in the form UUID.toString gives back.
        assertNotEquals(Worldship.getUUID(), UUID.fromString(Worldship.getUUID()).toString());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86 01/2");
        // Without READ_PHONE_STATE the id is the Wi-Fi MAC address, URL-encoded so each colon
        // becomes %3A.
        Worldship.requestPermis("");
        assertEquals("02%3A00%3A00%3Aaa%3Abb%3Acc", Worldship.getUserDeviceId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the phone permission is granted, the id is the telephony device id, URL-encoded:
        // the space becomes + and the slash %2F.
        assertEquals("86+01%2F2", Worldship.getUserDeviceId());
        // A later launch finds the phone permission granted and asks for nothing.
        ReflectionHelpers.setStaticField(Worldship.class, "havePermission", false);
        assertEquals("86+01%2F2", Worldship.getUserDeviceId());
    }

    @Test
    public void permissionsAskedOnlyWhenMissing() {
        // Neither permission is granted yet, so both are asked for in one request.
        Worldship.requestPermis("");
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One denial logs "permission refuse" and two grants log "permission allow"; the first
        // three permissionCheck entries were logged earlier in the test.
        game.onRequestPermissionsResult(0, both, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        game.onRequestPermissionsResult(0, both, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("permission refuse", "permission allow"), Logs.of("permissionCheck").subList(3, 5));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        // A fresh game whose permissions are already granted asks for none.
        game = Robolectric.buildActivity(Worldship.class).setup().get();
        Worldship.requestPermis("");
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void webPagesOpenAndClose() {
        // turnToPage hands the URL to an ACTION_VIEW intent rather than an in-game view.
        Worldship.turnToPage("http://localhost/news");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/news", browser.getDataString());

        // The page is sized in the 1136 by 640 design space and scaled: 712 x 1.6901 ≈ 1203 px
        // wide, and 472 x 1.6875 = 796.5, cut to 796 px high.
        Worldship.openWebview("http://localhost/a");
        WebView web = Worldship.m_webView;
        assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());
        assertEquals((int) (712.0f * Worldship.m_scaleX), Worldship.m_lytp.width);
        assertEquals((int) (472.0f * Worldship.m_scaleY), Worldship.m_lytp.height);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The client takes over a tel: link (true) and the page stays on /a, while an http link
        // loads in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345"));
        assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/b");
        assertEquals("http://localhost/b", shadowOf(web).getLastLoadedUrl());
        // Removing the page empties the web layout, hides its dialog and gives focus back to the
        // GL view.
        Worldship.removeWebView();
        assertEquals(0, Worldship.m_webLayout.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Worldship.getGLSurfaceView().isFocused());

        // The help view is wider, 870 x 1.6901 ≈ 1470 px, and reuses the same web layout, which
        // then holds one child.
        Worldship.openHelpView("http://localhost/help");
        assertEquals("http://localhost/help", shadowOf(Worldship.m_webView).getLastLoadedUrl());
        assertEquals((int) (870.0f * Worldship.m_scaleX), Worldship.m_lytp.width);
        assertEquals(1, Worldship.m_webLayout.getChildCount());
    }

    @Test
    public void videoPlaysThenTellsLuaOnce() {
        // The video screen is started for a result, with request code 1 here.
        Worldship.playVideo4Android("file:///sdcard/intro.mp4", "1");
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        // Child 0 of the video layout is the VideoView and child 1 is the skip button drawn from
        // R.raw.skip_btn.
        ViewGroup layout = (ViewGroup) shadowOf(video).getContentView();
        assertEquals("file:///sdcard/intro.mp4", shadowOf((VideoView) layout.getChildAt(0)).getVideoURIString());
        ImageView skip = (ImageView) layout.getChildAt(1);
        assertEquals(R.raw.skip_btn, shadowOf(skip.getDrawable()).getCreatedFromResId());
        // Both the skip button and the end of playback finish the video screen.
        skip.performClick();
        assertTrue(video.isFinishing());
        VideoActivity played = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        shadowOf((VideoView) ((ViewGroup) shadowOf(played).getContentView()).getChildAt(0)).getOnCompletionListener().onCompletion(null);
        assertTrue(played.isFinishing());

        controller.pause();
        // The result arrives while the game is paused. Lua gets movieCallBack once, on the next
        // resume, and the second resume does not repeat it.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume().pause().resume();
        runFor(0);
        assertEquals(Collections.singletonList("global movieCallBack 1"), Logs.lua());
    }

    @Test
    public void restartSchedulesReceiverThatRelaunches() {
        // System.exit would end the test JVM, so this manager turns an exit into a
        // SecurityException. checkPermission allows everything else, including removing the
        // manager again in finally.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        long before = System.currentTimeMillis();
        System.setSecurityManager(noExit);
        try {
            // restart sets the alarm before it exits, so the alarm is there even though the exit
            // was stopped.
            Worldship.restart();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm is due 100 ms after restart ran, bounded by the clock read before and after
        // the call.
        assertTrue(alarm.triggerAtTime >= before + 100 && alarm.triggerAtTime <= System.currentTimeMillis() + 100);
        // Firing the alarm runs RestartReceiver, which starts the launcher activity,
        // SplashActivity, as a new task.
        shadowOf(alarms()).fireAlarm(alarm);
        runFor(0);
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelled() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // A zone in which it is now about noon, so the hours below are past or still to come today.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 - now / 60000 % 1440) * 60000, "noon"));
        // Worked example: if it is 09:30 UTC, now / 60000 % 1440 is 570, so the offset is 720 -
        // 570 = +150 minutes and local time is 12:00. The offset always stays between -719 and
        // +720 minutes.
        try {
            // Times already past today (11:00 and 11:59) set no alarm.
            Worldship.send("past", 1001, 0, 11, 0);
            Worldship.send("past", 2002, 0, 11, 59);
            assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
            Worldship.send("at one", 1003, 0, 13, 0);
            Worldship.send("at half past", 2004, 0, 12, 30);
            // A third argument of 60 sets an alarm about 60000 ms from now.
            Worldship.send("in a minute", 3005, 60, 0, 0);
            List<ScheduledAlarm> set = scheduled();
            assertEquals(3, set.size());
            assertTrue(Math.abs(set.get(0).triggerAtTime - now - 60000) < 5000);
            // todayAt runs inside the try, so it reads the noon zone; once finally has run it
            // would use the real one.
            assertEquals(todayAt(12, 30), set.get(1).triggerAtTime);
            assertEquals(todayAt(13, 0), set.get(2).triggerAtTime);
        } finally {
            TimeZone.setDefault(zone);
        }

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(game, Worldship.class);
        // With Worldship on top of the task list, a fired alarm posts nothing.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        List<ScheduledAlarm> set = scheduled();
        shadowOf(alarms()).fireAlarm(set.get(2));
        runFor(0);
        assertEquals(0, shadowOf(nm).size());

        // With no task on top, the 12:30 alarm posts notification 2004 with its text, the app name
        // as title, the app icon and a tap that opens Worldship.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        shadowOf(alarms()).fireAlarm(set.get(1));
        runFor(0);
        Notification posted = shadowOf(nm).getNotification(2004);
        assertEquals("at half past", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Worldship", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        assertEquals(Worldship.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // cancel takes the same id that send was given.
        Worldship.cancel(2004);
        assertNull(shadowOf(nm).getNotification(2004));
    }

    /**
     * The scheduled alarms, copied and sorted earliest first: index 0 is the one-minute alarm, 1
     * is 12:30 and 2 is 13:00.
     */
    private List<ScheduledAlarm> scheduled() {
        List<ScheduledAlarm> set = new ArrayList<>(shadowOf(alarms()).getScheduledAlarms());
        Collections.sort(set);
        return set;
    }

    /**
     * Today's date at hour:minute:00.000 in whatever default zone is set when it is called.
     */
    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
