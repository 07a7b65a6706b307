/*
 * Starts the app as the launcher does: it reads the launcher activity from the package's launch
 * intent, builds it and follows the intent it starts to Worldship. BDGameSDK.initResult decides
 * whether SDK init succeeds, so the first screen either opens the game or just finishes.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the game started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Before
    public void setUp() {
        // failedSdkInitOnlyFinishes changes this static, so every test puts it back to success
        // first.
        BDGameSDK.initResult = 0;
    }

    @Test
    public void launcherInitsSdkThenOpensWorldship() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application object exists before the test body runs, so its SDK call is already
        // logged.
        assertTrue(Logs.of("BDGameSDK").contains("initApplication " + BaiduSupportApplication.class.getName()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The settings text comes from BDGameSDKSetting.toString, so this checks each value passed
        // to init.
        assertTrue(Logs.of("BDGameSDK").contains("init appId=0 appKey=YOUR_APP_KEY domain=RELEASE orientation=LANDSCAPE"));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Worldship.class.getName(), next.getComponent().getClassName());
        // Worldship.instance must point at the activity just built.
        Activity top = Robolectric.buildActivity(Worldship.class, next).setup().get();
        System.out.println("Activity on top: " + top.getClass().getName());
        assertSame(top, Worldship.instance);
    }

    @Test
    public void failedSdkInitOnlyFinishes() {
        BDGameSDK.initResult = -1;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
