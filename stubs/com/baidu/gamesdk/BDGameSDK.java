/*
 * Stand-in for the Baidu game SDK (sign-in and billing service, not rebuilt here). It keeps a
 * session that login opens and logout closes, keeps the listeners the game sets so a test can
 * fire them as the SDK would, and logs each call under the tag "BDGameSDK". Init and login answer
 * 0 and billing answers unpaid (-31) unless a test's own call sets another code.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
    private static final String TAG = "BDGameSDK";
    public static int initResult = 0;
    public static int loginResult = 0;
    public static int payResult = -31;
    public static IResponse<Void> changeAccountListener;
    public static IResponse<Void> sessionInvalidListener;
    private static int lastUid = 0;
    private static String loginUid;
    private static String loginAccessToken;

    public static void initApplication(Application application) {
        Log.i(TAG, "initApplication " + application.getClass().getName());
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        Log.i(TAG, "init " + setting);
        response.onResponse(initResult, initResult == 0 ? "init ok" : "init failed", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.i(TAG, "getAnnouncementInfo");
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (loginResult == 0) {
            loginUid = String.valueOf(++lastUid);
            loginAccessToken = UUID.randomUUID().toString();
        }
        Log.i(TAG, "login " + loginResult);
        response.onResponse(loginResult, loginResult == 0 ? "login ok" : "login failed", null);
    }

    public static boolean isLogined() {
        return loginUid != null;
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static void logout() {
        Log.i(TAG, "logout " + loginUid);
        loginUid = null;
        loginAccessToken = null;
    }

    public static void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void pay(Activity activity, PayOrderInfo order, String extInfo, IResponse<PayOrderInfo> response) {
        Log.i(TAG, "pay " + order);
        response.onResponse(payResult, payResult == 0 ? "paid" : "unpaid", order);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        Log.i(TAG, "gameExit confirmed");
        listener.onGameExit();
    }
}
