/*
 * Connects the Lua game scripts to BDGameSDK for login, account switching, session loss, payment
 * and exit. Lua passes integer function handles, which are stored in static fields and later
 * invoked through Cocos2dxLuaJavaBridge. Login results go to Lua on the GL thread via
 * Worldship.instance.runOnGLThread, while SDK dialogs start on the UI thread. The constructor must
 * run first, because it stores the activity that login, setLisener and pay hand to the SDK.
 * registLogoutCall must have stored a nonzero handle before logout or restart do anything. A
 * successful login installs the account-switch and session listeners, and both of them lead back
 * into restart.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class BaiduHelper {
    /**
     * Activity handed to the SDK for announcements, login, the account-switch listener and
     * payment; only the constructor sets it.
     */
    private static Cocos2dxActivity act_worldShip;
    public static BaiduHelper instance;
    /**
     * Set to true in place of an immediate restart when the session becomes invalid while
     * Worldship.activityPaused is true.
     */
    public static boolean sessionInvalidFlag = false;
    /**
     * Lua handle for the pending login result; it is reset to 0 once the result has been delivered
     * and the handle released.
     */
    private static int loginCallBack;
    private static int payCallBack;
    /**
     * Lua handle stored by registLogoutCall; while it is 0, logout and restart do nothing. restart
     * calls it without releasing it, so it can fire on every account switch or session loss.
     */
    private static int logoutCallBack_lua = 0;
    /**
     * Lua handle called with "0" after the SDK reports exit; while it is 0, the exit is not
     * reported to Lua.
     */
    private static int exitCallback = 0;
    /**
     * Product name for every later order until it is replaced; an empty value makes pay build a
     * name from the amount.
     */
    private static String payItemName = "";
    /**
     * Set before the request is made, so Worldship.requestPermis runs at most once however many
     * logins follow.
     */
    private static Boolean _isRequestPermission = false;

    /**
     * Makes this object the shared instance and stores the activity used by later SDK calls, then
     * asks the SDK for the game's announcement info.
     */
    public BaiduHelper(Cocos2dxActivity act) {
        Log.d("baidu", "oppoHelper onCreate");
        instance = this;
        act_worldShip = act;

        // 获取游戏私人公告信息
        BDGameSDK.getAnnouncementInfo(act_worldShip);
    }
    public static void requestPermission(){
        if (!_isRequestPermission){
            _isRequestPermission = true;
            Worldship.instance.requestPermis("");
        }
    }

    /**
     * Delivers "uid,accessToken,tag" to loginResultFunc on the GL thread, or "0" for codes -20 and
     * -21, and releases the handle afterwards. If the SDK already has a session, the result goes
     * out at once with tag newww. Otherwise the SDK login dialog runs on the UI thread, and
     * success reports tag new. Any other result code leaves the handle stored and uncalled.
     */
    public static void login(final int loginResultFunc) {
        requestPermission();
        // Stored before either branch because the Runnables read the field, not the parameter,
        // when they run later.
        loginCallBack = loginResultFunc;
        if (BDGameSDK.isLogined()) {
            Worldship.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("Mimi", "baiduuid=" + BDGameSDK.getLoginUid());
                    // For uid 123 and token abc, Lua receives "123,abc,newww".
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, BDGameSDK.getLoginUid() + "," + BDGameSDK.getLoginAccessToken() + "," + "newww");
                    // Each branch releases the Lua reference and resets the field to 0, so the
                    // same handle is never invoked twice.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
                    loginCallBack = 0;
                }
            });
            // On this path the listeners are registered on the calling thread; in the dialog path
            // they are registered from the SDK callback.
            setLisener();
        } else {
            Worldship.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BDGameSDK.login(act_worldShip, new IResponse<Void>() {
                        @Override
                        public void onResponse(final int resultCode, final String resultDesc, final Void extraData) {
                            switch (resultCode) {
                                case 0:
                                    // The float view is shown only after a fresh login, not when a
                                    // session already existed.
                                    BDGameSDK.showFloatView(Worldship.instance);
                                    Worldship.instance.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("Mimi", "baiduuid=" + BDGameSDK.getLoginUid());
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, BDGameSDK.getLoginUid() + "," + BDGameSDK.getLoginAccessToken() + "," + "new");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
                                            loginCallBack = 0;
                                        }
                                    });

                                    setLisener();
                                    break;

                                // Codes -20 and -21 both send "0" to the login handler and end the
                                // login without installing listeners.
                                case -20:
                                    Worldship.instance.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, "0");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
                                            loginCallBack = 0;
                                        }
                                    });
                                    break;

                                case -21:
                                    Worldship.instance.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginCallBack, "0");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallBack);
                                            loginCallBack = 0;
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Installs two SDK listeners that both end in restart. One handles account changes from the
     * float view (codes 0 and -21); the other handles session invalidation (code 0). It runs again
     * after every successful login.
     */
    public static void setLisener() {
        // 游戏设置悬浮球切换账户监听器
        BDGameSDK.setSuspendWindowChangeAccountListener(act_worldShip, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                switch (resultCode) {
                    case 0:
                        // 退回登录界面
                        restart();
                        break;
                    case -21:
                        // 退回登录界面
                        restart();
                        break;
                }
            }
        });

        // 游戏设置session失效监听器
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // 游戏监听用户session，当用户session失效时，游戏收到sessionid无效的通知
                if (resultCode == 0) {
                    // 游戏重新登录
                    Toast.makeText(Worldship.instance, "您的账号在其他地方登录，请重新登录", Toast.LENGTH_LONG).show();
                    // While Worldship is paused, only the flag is set and no restart is posted.
                    if (Worldship.activityPaused) {
                        sessionInvalidFlag = true;
                    } else {
                        // new Handler() takes the looper of the thread running this callback.
                        // restart adds its own 100 ms delay, so the Lua logout handler runs about
                        // 200 ms after the notice.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.d("BaiduHelper", "setSessionInvalidListener logout");
                                restart();
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    /**
     * After 100 ms on the main thread, and only if a logout handler is registered, closes any
     * playing video. It then logs out of the SDK, or calls restart directly when the SDK has no
     * session.
     */
    public static void logout(final int callBack) {
        new Handler(Worldship.instance.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if(logoutCallBack_lua != 0){
                    if (VideoActivity.instance != null) {
                        VideoActivity.instance.finish();
                    }

                    Log.d("BaiduHelper", "logout");

                    if (BDGameSDK.isLogined()){
                        BDGameSDK.logout();
                    }else{
                        BaiduHelper.restart();
                    }
                }
            }
        }, 100);
    }

    /**
     * After 100 ms on the main thread, and only if a logout handler is registered, closes any
     * VideoActivity and calls the handler with "0". The handle is kept, so it can be reused on
     * every later restart.
     */
    public static void restart() {
        new Handler(Worldship.instance.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if(logoutCallBack_lua != 0){
                    if (VideoActivity.instance != null) {
                        VideoActivity.instance.finish();
                    }

                    Log.d("BaiduHelper", "restart");

                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutCallBack_lua, "0");
                }
            }
        }, 100);
    }

    /**
     * Must be called with a nonzero handle before logout, restart or the session listener can
     * reach Lua.
     */
    public static void registLogoutCall(int callBack) {
        logoutCallBack_lua = callBack;
    }

    public static void registPayCall(int pay_result) {
        payCallBack = pay_result;
    }

    /**
     * The name applies to every later order until it is replaced; an empty or null name makes pay
     * fall back to a diamond count.
     */
    public static void setPayItemName(final String itemName) {
        Log.d("BAIDU_HELP", "set pay item name:" + itemName);
        payItemName = itemName;
    }

    /**
     * Builds a PayOrderInfo on the UI thread and starts the SDK payment; the result only produces
     * a log line. amount is a whole-yuan integer string, and aid must contain an underscore,
     * because its second underscore-separated part becomes the CP uid.
     */
    public static void pay(final String amount, final String billNo, final String aid) {
        Worldship.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-integer amount throws NumberFormatException inside this UI Runnable, so no
                // order is sent.
                int amount_int = Integer.parseInt(amount);
                int exchangeRatio = 100;
                Log.d("Mimi", "in pay and amount_int = " + amount_int + "exchangeRatio=   " + exchangeRatio + "billNo = " + billNo + "aid = " + aid
                );
                // For aid "s1_42_x" the uid is "42"; an aid with no underscore makes strArr[1]
                // throw ArrayIndexOutOfBoundsException.
                String strArr[] = aid.split("_");
                String uid = strArr[1];
                Log.d("Mimi", "uid:" + uid);
                PayOrderInfo payOrderInfo = new PayOrderInfo();
                payOrderInfo.setCooperatorOrderSerial(billNo);
                if (payItemName != null && !payItemName.isEmpty()) {
                    payOrderInfo.setProductName(payItemName); //商品描述
                } else {
                    // Fallback name at ten diamonds per unit: amount 6 gives 60 followed by the
                    // diamond label.
                    payOrderInfo.setProductName(String.valueOf(amount_int * 10) + "钻石");
                }
                // Amount 6 becomes 600 cents.
                payOrderInfo.setTotalPriceCent(amount_int * exchangeRatio);  // 此处为人民币价格，单位为分。
                payOrderInfo.setRatio(100);

                // The full aid string travels with the order as extra info, while only its second
                // part is sent as the CP uid.
                payOrderInfo.setExtInfo(aid);   // aid

                payOrderInfo.setCpUid(uid);
                BDGameSDK.pay(act_worldShip, payOrderInfo, "", new IResponse<PayOrderInfo>() {
                    @Override
                    public void onResponse(final int resultCode, final String resultDesc, final PayOrderInfo extraData) {
                        String resultStr;
                        // Codes 0, -30, -31 and -32 get their own messages; any other code is
                        // treated like -32, as an unknown outcome.
                        switch (resultCode) {
                            case 0:
                                resultStr = "支付成功:" + resultDesc;
                                break;
                            case -32:
                                resultStr = "订单已经提交，支付结果未知";
                                break;

                            case -30:
                                resultStr = "取消支付";
                                break;

                            case -31:
                                resultStr = "支付失败：" + resultDesc;
                                break;
                            default:
                                resultStr = "订单已经提交，支付结果未知";
                                break;
                        }

                        Log.d("Mimi", resultStr + " " + resultDesc);
                    }
                });

            }
        });
    }

    /**
     * Replaces spaces and hyphens with underscores, so "AB C-1" becomes "AB_C_1".
     */
    public static String getDeviceMode() {
        return Build.MODEL.replace(' ', '_').replace('-', '_');
    }

    public static void onResume(Activity activity) {
        BDGameSDK.onResume(activity);
    }

    public static void onPause(Activity activity) {
        BDGameSDK.onPause(activity);
    }

    /**
     * Starts the SDK exit flow on the UI thread. When the SDK reports exit, the stored handle is
     * called with "0" after 100 ms on the main thread, if it is nonzero. A second call before exit
     * replaces the stored handle.
     */
    public static void exitGame(int _exitCallback) {
        exitCallback = _exitCallback;
        Worldship.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.gameExit(Worldship.instance, new OnGameExitListener() {
                    @Override
                    public void onGameExit() {
                        new Handler(Worldship.instance.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                if (exitCallback != 0) {
                                    Log.d("BaiduHelper", "onGameExit");
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(exitCallback, "0");
                                }
                            }
                        }, 100);
                    }
                });
            }
        });
    }

    /**
     * Calls a Lua handle with a string on the GL thread and optionally releases it afterwards. A
     * handle of 0 or below, or a null Worldship.instance, makes it do nothing.
     */
    public static void callLuaFuncOnGlThread(final int luaFunc, final String params, final boolean isReleaseFunc) {
        if (Worldship.instance != null && luaFunc > 0) {
            Worldship.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("HELPER_", "send function params:" + params);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, params);
                    if (isReleaseFunc) {
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                    }
                }
            });
        }
    }

    /**
     * Same pattern for a global Lua function looked up by name; an empty name does nothing, and a
     * null name throws on isEmpty.
     */
    public static void callLuaGlobalFuncOnGlThread(final String luaFuncStr, final String params) {
        if (Worldship.instance != null && !luaFuncStr.isEmpty()) {
            Worldship.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("HELPER_", "send function params:" + params);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFuncStr, params);
                }
            });
        }
    }
}
