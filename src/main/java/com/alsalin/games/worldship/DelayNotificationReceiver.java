/*
 * Posts a scheduled local notification unless the app named in the broadcast is already in the
 * foreground. The extras carry package_name, id, icon, app_name and msg as char sequences. id and
 * icon are parsed as integers, and tapping the notification opens Worldship.
 */
package com.alsalin.games.worldship;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

@SuppressLint("NewApi")
public class DelayNotificationReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Bundle b = intent.getExtras();
        // A broadcast without extras is ignored.
        if (b != null) {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> mRunningTasks = mActivityManager.getRunningTasks(1);

            // Only the single top task is compared with package_name; if it matches, nothing is
            // posted.
            if (mRunningTasks.size() > 0 && mRunningTasks.get(0).topActivity.getPackageName().equals(b.getCharSequence("package_name"))) {
                Log.e("testerr:", "app is running!");
            } else {
                // A missing id, icon, app_name or msg extra throws NullPointerException, and a
                // non-numeric id or icon throws NumberFormatException.
                int id = Integer.parseInt(b.getCharSequence("id").toString());
                int icon = Integer.parseInt(b.getCharSequence("icon").toString());
                String app_name = b.getCharSequence("app_name").toString();
                String msg = b.getCharSequence("msg").toString();

                Intent openIntent = new Intent(context, Worldship.class);
                // FLAG_ONE_SHOT lets this pending intent be used only once.
                PendingIntent pi = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_ONE_SHOT);
                Notification baseNF = null;
                // API 16 and later use build(); older versions use getNotification() and also mark
                // the notification as ongoing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    baseNF = new Notification.Builder(context).setAutoCancel(true)
                            .setContentTitle(app_name).setContentText(msg).setContentIntent(pi)
                            .setSmallIcon(icon).setWhen(when).build();
                } else {
                    baseNF = new Notification.Builder(context).setAutoCancel(true)
                            .setContentTitle(app_name).setContentText(msg).setContentIntent(pi)
                            .setSmallIcon(icon).setWhen(when).setOngoing(true).getNotification();
                }

                // Posting with an id already in use replaces the earlier notification that has
                // that id.
                nm.notify(id, baseNF);
            }
        }
    }
}
