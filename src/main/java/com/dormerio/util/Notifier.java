/*
 * Schedules and shows local notifications, and keeps boolean flags through
 * DBManager.SharedPrefrenceHelper. setNotifier records alarm_set and schedules broadcasts to
 * AlarmReceiver. showNotification builds a notification for one of three action keys, and the
 * remaining method pairs read and write single flags. While stopIntervalNotifs is true,
 * setNotifier does nothing and the rate and other-apps notifications are skipped, but the
 * finished-levels one is still shown.
 */
package com.dormerio.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.dormerio.AlarmReceiver;
import com.dormerio.R;

public class Notifier {
    public static String FINISHED_LEVELS = "finished_levels";
    static boolean stopIntervalNotifs = true;
    public static String OK_RATE = "ok_rate";
    public static String OK_OTHER_APPS = "ok_other_apps";
    public static String NUMBER = "number";
    public static int FINISHED_LEVELS_NOTIFICATION_INTERVAL = 259200000; // 3 days

    Context context;


    /**
     * The alarm_set flag is written before scheduling, so each later call returns at the
     * isAlarmSet check and the alarms are scheduled only once while the flag stays stored.
     */
    public static void setNotifier(Context context) {
        if (stopIntervalNotifs)
            return;
        if (isAlarmSet(context))
            return;
        alarmSet(context);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // one alarm every two days, six in total
        for (int i = 1; i <= 6; i++) {
            Intent rateIntent = new Intent(context, AlarmReceiver.class);
            rateIntent.putExtra(NUMBER, i);
            // Using i as the request code gives each of the six broadcasts its own PendingIntent,
            // so they do not replace one another; each broadcast carries its index in the NUMBER
            // extra.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, rateIntent, 0);
            // Delays are computed in int milliseconds: i = 1 gives 172,800,000 and i = 6 gives
            // 1,036,800,000, still within int range.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + i * 2 * 24 * 60 * 60 * 1000, pendingIntent);
        }

    }


    /**
     * Any other value of what returns without notifying; a null what throws at the first equals.
     */
    public static void showNotification(Context context, String what) {


        String text, title;


        if (what.equals(OK_RATE)) {
            if (stopIntervalNotifs)
                return;
            title = context.getString(R.string.rate_bazar);
            text = context.getString(R.string.haamim_1);
        } else if (what.equals(OK_OTHER_APPS)) {
            if (stopIntervalNotifs)
                return;
            title = context.getString(R.string.other_app);
            text = context.getString(R.string.haamim_1);
        } else if (what.equals(FINISHED_LEVELS)) {
            title = context.getString(R.string.copprate);
            text = context.getString(R.string.haamim_1);
        } else {
            return;
        }

        Intent intent = new Intent();
        // The content intent is a broadcast whose action is the what key, so tapping the
        // notification sends that key back as the action.
        intent.setAction(what);


        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 234, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_main)
                        .setContentText(text)
                        .setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id 423432 is fixed, a new notification replaces one already shown by this
        // method.
        mNotificationManager.notify(423432, notificationBuilder.build());
    }


    public static boolean isRateClicked(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "rate_clicked", false);
    }

    public static void rateClicked(Context context) {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "rate_clicked", true);
    }

    public static boolean isOtherAppsClicked(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "other_apps", false);
    }

    public static void otherAppsClicked(Context context) {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "other_apps", true);
    }

    public static void finishedLevelsSeen(Context context) {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "finished_levels_seen", true);
    }

    public static boolean isFinishedLevelsSeen(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "finished_levels_seen", false);
    }

    public static boolean isAlarmSet(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "alarm_set", false);
    }

    public static void alarmSet(Context context) {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "alarm_set", true);
    }
}
