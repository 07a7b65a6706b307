/*
 * Initializes the Baidu game SDK at application start, before any activity is created.
 */
package com.alsalin.games.worldship;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class BaiduSupportApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BDGameSDK.initApplication(this);
    }
}
