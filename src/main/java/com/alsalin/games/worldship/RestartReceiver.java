/*
 * Relaunches the game when a broadcast arrives, by asking the package manager for this package's
 * launcher intent and starting it.
 */
package com.alsalin.games.worldship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reached by the alarm that Worldship.restart() sets before the process exits: starts the game
 * again from its launcher activity.
 */
public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A receiver's context is not an activity, so Android needs this flag before it will start
        // one.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
