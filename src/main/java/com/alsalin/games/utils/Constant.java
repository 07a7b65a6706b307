/*
 * Holds the debug switch and the app ID and key that SplashActivity passes to the SDK.
 */
package com.alsalin.games.utils;

public class Constant {
    public static final boolean DEBUG = true;

    public static final int appId = 0;
    public static final String appKey = "YOUR_APP_KEY";

}
