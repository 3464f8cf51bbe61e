/*
 * Runs a background countdown of six timers saved in the "TimeToNotify" shared preferences and
 * posts a notification as each one runs out. onCreate schedules mUpdateTime on a Handler to fire
 * after one second, and each run calls updateTime, which reschedules itself. The first tick loads
 * the saved counters into fields; every tick then decrements them, writes them back and calls
 * showPush on the tick a counter first drops below zero. Setting the static StopService flag makes
 * the next tick zero all saved counters and stop the service.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
    /**
     * Energy counts down in milliseconds, losing 1000 per tick; the five counters below lose 1 per
     * tick, so they count seconds at the one-second tick rate.
     */
    int energyPushTimeLeft;

    int reminderTimeLeft;
    int healthTimeLeft;
    int dailyTimeLeft;
    int weeklyTimeLeft;
    int monthlyTimeLeft;
    /**
     * Stays false until the first tick has loaded the saved counters, so it decides whether
     * updateTime reads preferences or keeps using the fields.
     */
    public static boolean isServiceActive = false;
    /**
     * Read on every tick; when true, the next tick clears the saved counters and ends the service
     * instead of counting.
     */
    public static boolean StopService = false;
    public static String ReminderText;
    public static String EnergyText;


    public final  String PackageName = "com.gs.grand.gunner.shooter";

    private final Handler mHandler = new Handler();
    /**
     * Any exception thrown by updateTime stops the service rather than rescheduling the tick.
     */
    Runnable mUpdateTime = new Runnable() {
        public void run() {
            try {
                updateTime();
            } catch (Exception e) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();
        // Resetting both statics makes a new instance reload the saved counters and ignore a stop
        // request left over from an earlier instance.
        isServiceActive = false;
        StopService = false;
        stopTimer();
        Log.e("", " Service Start");
        mHandler.postDelayed(mUpdateTime, 1000);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // resumes from the counters persisted on each tick.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes any pending tick so the Handler does not run updateTime after the service is
        // destroyed.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    void updateTime() {
        Log.e("", " timer started ");
        if (StopService) {
            mHandler.removeCallbacks(mUpdateTime);
            Log.e("", " pause service called");
            // Zeroes all six saved counters before stopping, without rescheduling the tick.
            SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putInt("TimeInMilis", 0);
            prefEditor.commit();
            prefEditor.putInt("ReminderCallDuration", 0);
            prefEditor.commit();
            prefEditor.putInt("healthTimer", 0);
            prefEditor.commit();
            prefEditor.putInt("dailyLeaderBoardTimer", 0);
            prefEditor.commit();
            prefEditor.putInt("weaklyLeaderBoardTimer", 0);
            prefEditor.commit();
            prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
            prefEditor.commit();
            isServiceActive = false;
            stopSelf();
        } else {
            // Preferences are read only on the first tick; after that the fields hold the running
            // values.
            if (!isServiceActive) {
                isServiceActive = true;
                SharedPreferences settings = getSharedPreferences("TimeToNotify", MODE_PRIVATE);
                int energyPushTime = settings.getInt("TimeInMilis", 0);
                Log.e("", " energyPushTime = " + energyPushTime);
                int timeReminder = settings.getInt("ReminderCallDuration", 0);
                Log.e("", " timeReminder = " + timeReminder);
                energyPushTimeLeft = energyPushTime;
                reminderTimeLeft = timeReminder;
                healthTimeLeft = settings.getInt("healthTimer", 0);
                dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
                weeklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
                monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
            }
            energyPushTimeLeft = energyPushTimeLeft - 1000;

            Log.e("", "" + energyPushTimeLeft);
            // Every decremented value is committed each tick, so a restarted service continues
            // from the last second counted.
            SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
            prefEditor.commit();
            reminderTimeLeft = reminderTimeLeft - 1;
            Log.e("", "" + reminderTimeLeft);
            prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
            prefEditor.commit();
            healthTimeLeft = healthTimeLeft - 1;
            Log.e("", "" + healthTimeLeft);
            prefEditor.putInt("healthTimer", healthTimeLeft);
            prefEditor.commit();
            dailyTimeLeft = dailyTimeLeft - 1;
            Log.e("", "" + dailyTimeLeft);
            prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
            prefEditor.commit();
            weeklyTimeLeft = weeklyTimeLeft - 1;
            Log.e("", "" + weeklyTimeLeft);
            prefEditor.putInt("weaklyLeaderBoardTimer", weeklyTimeLeft);
            prefEditor.commit();
            monthlyTimeLeft = monthlyTimeLeft - 1;
            Log.e("", "" + monthlyTimeLeft);
            prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
            prefEditor.commit();

            // Each condition is true for exactly one tick. For example, a saved energy of 2500
            // gives 1500, 500, then -500 on the third tick, which notifies; -1500 on the next tick
            // does not. A saved reminder of 2 gives 1, 0, then -1 and notifies on the third tick.
            if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
                showPush("Energy is Full", "Your Energy is now Full!!\nCome back and take on the enemy soldiers.", 1);
            }
            if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
                showPush("Come Back!", "Come Back! Take on the enemy soldiers.", 2);
            }
            if (healthTimeLeft < 0 && healthTimeLeft >= -1) {
                showPush("Your health is full", "Come Back! Take on the enemy soldiers.", 3);
            }
            if (dailyTimeLeft < 0 && dailyTimeLeft >= -1) {
                showPush("Daily competition has ended", "Click to Claim Your Reward.", 4);

            }
            if (weeklyTimeLeft < 0 && weeklyTimeLeft >= -1) {
                showPush("Weekly competition has ended", "Click to Claim Your Rewards", 5);
            }
            if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
                showPush("Monthly competition has ended", "Click to Claim Your Rewards", 6);
            }
            // Once every counter is past its single notification tick, the service stops and no
            // further tick is posted.
            if (monthlyTimeLeft < -1 && weeklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000) {
                Log.e("", " Stopping Service ");
                stopSelf();
                return;
            }
            mHandler.postDelayed(mUpdateTime, 1000);
        }

    }


    /**
     * The id serves as both the notification id and the PendingIntent request code, so each of the
     * six alerts replaces only its own earlier notification.
     */
    void showPush(CharSequence title, CharSequence description, int id) {
        Log.e("showPush", title.toString());

        String service = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(service);
        int icon;
        Resources res = getResources();
        try {
            // Uses the launcher icon of the package named by PackageName; if that package is not
            // found, it looks up a drawable named app_icon in the same package.
            icon = this.getPackageManager().getApplicationInfo(PackageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e1) {
            icon = res.getIdentifier("app_icon", "drawable", PackageName);
            e1.printStackTrace();
        }
        CharSequence tickerText = title;
        long when = System.currentTimeMillis();         // notification time

        Notification notification = new Notification(icon, tickerText, when);


        Intent notificationIntent = this.getPackageManager().getLaunchIntentForPackage(
                PackageName);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
        // creating the new one.
        PendingIntent contentIntent = PendingIntent.getActivity
                (MyService.this, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setLatestEventInfo(this, title, description, contentIntent);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;    // Hide the notification once the event is selected.
        notification.defaults |= Notification.DEFAULT_VIBRATE;    //vibration
        notification.defaults |= Notification.DEFAULT_SOUND; //sound



        if (mNotificationManager != null)
            mNotificationManager.notify(id, notification);

    }


    /**
     * Removes the pending tick. onCreate calls it before scheduling the first tick so only one
     * tick is queued.
     */
    public void stopTimer() {
        try {
            mHandler.removeCallbacks(mUpdateTime);
        } catch (Exception e) {
        }
    }

}
