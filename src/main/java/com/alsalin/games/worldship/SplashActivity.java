/*
 * Initializes the Baidu game SDK in landscape, release mode, using the app ID and key from
 * Constant. Worldship starts only from the init callback, so the SDK is ready before BaiduHelper
 * calls into it.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.alsalin.games.utils.Constant;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("baidu","SplashActivity onCreate");
        initBDGameSDK();
    }

    private void initBDGameSDK() {
        // 定义Game SDK 初始化设置参数
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        // 设置百度game 分配的appid，必须是数字， 必填参数
        mBDGameSDKSetting.setAppID(Constant.appId);
        // 设置百度game Appid 对应的签名key 必填参数
        mBDGameSDKSetting.setAppKey(Constant.appKey);
        // 设置sdk的站点，BDGameSDKSetting.Domain.RELEASE为正式站点
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        // 设置竖屏游戏是BDGameSDKSetting.Orientation.PORTRAIT，横屏游戏是BDGameSDKSetting.Orientation.LANDSCAPE
        mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);

        //组装参数， 调用sdk 初始化函数，并实现IResponse初始化回调接口
        BDGameSDK.init(this, mBDGameSDKSetting, new IResponse<Void>() {
            @Override
            public void onResponse(final int resultCode, final String resultDesc, final Void extraData) {
                // Only code 0 counts as success; any other code finishes this activity without
                // starting Worldship.
                switch (resultCode) {
                    case 0:
                        Log.i("baidu","sdk init ok");
                        Intent intent = new Intent(SplashActivity.this,Worldship.class);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        Log.i("baidu","sdk init fail");
                        finish();
                        break;
                }
            }
        });
    }
}
