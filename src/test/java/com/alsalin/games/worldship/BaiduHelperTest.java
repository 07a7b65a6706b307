/*
 * Calls BaiduHelper's static entry points as Lua would (login, logout, pay, exit and the GL-thread
 * Lua calls) against a Worldship activity built in setUp, then checks what they leave in the logs.
 * BDGameSDK's static fields choose each SDK answer, and the listeners it saves let a test fire
 * account events by hand. The Lua bridge only logs, so Logs.lua() lists every call and release in
 * order. Work queued for the GL thread lands on the paused main looper, so nothing reaches Lua
 * until runFor advances it.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** BaiduHelper called as Lua calls it on the running game. */
@RunWith(RobolectricTestRunner.class)
public class BaiduHelperTest {
    private ActivityController<Worldship> game;

    @Before
    public void setUp() {
        // BDGameSDK and BaiduHelper keep their state in static fields that outlive a test. Each
        // test therefore first sets login to succeed and billing to answer -31, closes the
        // session, clears the permission-request flag and sets the logout handle to 0.
        BDGameSDK.loginResult = 0;
        BDGameSDK.payResult = -31;
        BDGameSDK.logout();
        ReflectionHelpers.setStaticField(BaiduHelper.class, "_isRequestPermission", false);
        BaiduHelper.registLogoutCall(0);
        BaiduHelper.setPayItemName("");
        Worldship.isVideoBack = false;
        // The game is built only after the static resets, so its onCreate sees them.
        game = Robolectric.buildActivity(Worldship.class).setup();
    }

    /**
     * Moves the paused main looper's clock on by millis and runs every task due by then; 0 runs
     * only what is already due.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Uid and token as BDGameSDK holds them, joined the way they appear in the string Lua gets
     * after a login; read it only after the login has run.
     */
    private static String session() {
        return BDGameSDK.getLoginUid() + "," + BDGameSDK.getLoginAccessToken();
    }

    @Test
    public void loginOpensSdkSessionThenReusesIt() {
        BaiduHelper.login(7);
        runFor(0);
        assertTrue(Logs.of("BDGameSDK").contains("showFloatView"));
        // Lua gets uid, token and a last field on handle 7, and the handle is released after that
        // answer.
        assertEquals(Arrays.asList("call 7 " + session() + ",new", "release 7"), Logs.lua());

        BaiduHelper.login(8);
        runFor(0);
        // Entries 0 and 1 belong to the first login, so the second login's pair starts at index 2
        // and ends with a different last field.
        assertEquals(Arrays.asList("call 8 " + session() + ",newww", "release 8"), Logs.lua().subList(2, 4));
        // Two checks and one request, on the first login only.
        assertEquals(3, Logs.of("permissionCheck").size());
        assertEquals(0, shadowOf(game.get()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void cancelledOrFailedLoginAnswersZero() {
        for (int code : new int[] {-20, -21}) {
            BDGameSDK.loginResult = code;
            BaiduHelper.login(9);
            runFor(0);
            // A non-zero code opens no session, yet Lua still gets "0" and the handle is released.
            // Only the last two entries are compared because each pass adds a pair.
            assertEquals(Arrays.asList("call 9 0", "release 9"), Logs.lua().subList(Logs.lua().size() - 2, Logs.lua().size()));
        }
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void switchingAccountReturnsToLogin() {
        BaiduHelper.login(7);
        BaiduHelper.registLogoutCall(5);
        runFor(0);
        for (int code : new int[] {0, -21, -1}) {
            // Three codes are fired, and the check below needs exactly two of them to reach Lua,
            // each as "0" on handle 5 with no release.
            BDGameSDK.changeAccountListener.onResponse(code, "", null);
        }
        // Lets any delayed answer run before the check.
        runFor(100);
        assertEquals(Collections.nCopies(2, "call 5 0"), Logs.lua().subList(2, Logs.lua().size()));
    }

    @Test
    public void lostSessionRestartsOrWaitsWhilePaused() {
        BaiduHelper.login(7);
        BaiduHelper.registLogoutCall(5);
        runFor(0);
        BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
        assertEquals("您的账号在其他地方登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // Within 200 ms the registered logout handle gets "0", after the login's two entries.
        runFor(200);
        assertEquals("call 5 0", Logs.lua().get(2));

        // While paused, the same event only sets sessionInvalidFlag and sends Lua nothing, so the
        // list stays at three.
        game.pause();
        BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
        runFor(200);
        assertTrue(BaiduHelper.sessionInvalidFlag);
        assertEquals(3, Logs.lua().size());
    }

    @Test
    public void logoutNeedsRegisteredHandle() {
        BaiduHelper.login(7);
        // Handle 5 was never registered (setUp left 0), so this logout leaves the session open and
        // tells Lua nothing; the two entries are the login's.
        BaiduHelper.logout(5);
        runFor(200);
        assertTrue(BDGameSDK.isLogined());
        assertEquals(2, Logs.lua().size());
    }

    @Test
    public void logoutEndsSessionAndVideo() {
        BaiduHelper.login(7);
        BaiduHelper.registLogoutCall(5);
        // A video screen is running when logout comes, and it must be finishing afterwards.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("url", "file:///intro.mp4")).setup().get();
        BaiduHelper.logout(5);
        runFor(200);
        assertFalse(BDGameSDK.isLogined());
        assertTrue(video.isFinishing());
        // Only the login's call and release are logged: logging out of an open session sends Lua
        // nothing within 200 ms.
        assertEquals(2, Logs.lua().size());
    }

    @Test
    public void logoutWithoutSessionTellsLua() {
        BaiduHelper.registLogoutCall(5);
        BaiduHelper.logout(5);
        runFor(200);
        // With no session open, the registered handle gets "0" and is not released.
        assertEquals(Collections.singletonList("call 5 0"), Logs.lua());
    }

    @Test
    public void payBuildsOrderAndLogsResult() {
        BaiduHelper.setPayItemName("Gem pack");
        BaiduHelper.registPayCall(3);
        // In the logged order, cents are the price string times 100 ("6" gives 600) and ratio is
        // 100. cpUid 1234 matches the part between underscores of the ext string "x_1234_y".
        BaiduHelper.pay("6", "b1", "x_1234_y");
        BaiduHelper.setPayItemName("");
        Worldship.isVideoBack = false;
        // The second pay has no item name, so its order carries the default product name seen
        // below, and this time BDGameSDK answers paid.
        BDGameSDK.payResult = 0;
        BaiduHelper.pay("6", "b2", "x_1234_y");
        assertEquals(Arrays.asList(
                "pay serial=b1 product=Gem pack cents=600 ratio=100 ext=x_1234_y cpUid=1234",
                "pay serial=b2 product=60钻石 cents=600 ratio=100 ext=x_1234_y cpUid=1234"),
                Logs.of("BDGameSDK").subList(Logs.of("BDGameSDK").size() - 2, Logs.of("BDGameSDK").size()));
        // Both outcomes reach the Mimi log with the description BDGameSDK gave.
        assertTrue(Logs.of("Mimi").contains("支付失败：unpaid unpaid"));
        assertTrue(Logs.of("Mimi").contains("支付成功:paid paid"));
    }

    @Test
    public void exitAnswersLuaAfterConfirmKeepingHandle() {
        BaiduHelper.exitGame(4);
        // BDGameSDK confirms exit at once, yet Lua hears nothing until 100 ms have passed, and
        // handle 4 is never released.
        runFor(99);
        assertTrue(Logs.lua().isEmpty());
        runFor(1);
        assertEquals(Collections.singletonList("call 4 0"), Logs.lua());
    }

    @Test
    public void luaCallsRunOnGlThread() {
        BaiduHelper.callLuaFuncOnGlThread(0, "a", true);
        BaiduHelper.callLuaFuncOnGlThread(6, "p", false);
        BaiduHelper.callLuaFuncOnGlThread(6, "q", true);
        BaiduHelper.callLuaGlobalFuncOnGlThread("", "x");
        BaiduHelper.callLuaGlobalFuncOnGlThread("onEvent", "y");
        // All five calls only queue work for the GL thread, which here is the main looper.
        assertTrue(Logs.lua().isEmpty());
        runFor(0);
        // Handle 0 and an empty global name send nothing. The third argument decides whether the
        // handle is released after the call, so "release 6" follows only q.
        assertEquals(Arrays.asList("call 6 p", "call 6 q", "release 6", "global onEvent y"), Logs.lua());
    }
}
