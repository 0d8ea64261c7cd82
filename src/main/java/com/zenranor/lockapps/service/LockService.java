/*
 * Runs as a foreground service that polls every CHECK_INTERVAL milliseconds. Each poll finds the
 * last app moved to the front, relocks a previously unlocked app once another app is in front,
 * closes a lock screen whose app has left, and opens one when a locked app is in front and locking
 * is on. unlockedApp and lockScreenApp carry the state between polls and the unlock broadcast.
 */
package com.zenranor.lockapps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.lock.core.data.LockManager;
import app.lock.core.prefs.AppPreferences;

import com.zenranor.lockapps.activity.LockScreenActivity;

/**
 * Watches which app is in front and puts the lock screen over a locked one. An app unlocked on
 * the lock screen stays open until another app comes to the front, then it is locked again.
 */
public class LockService extends Service {
    public static final String CHANNEL_ID = "lock_service";
    public static final long CHECK_INTERVAL = 500;

    /**
     * Posting to the main looper runs the polls on the same thread as the receiver, so the two
     * never change the fields at the same time.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public LockManager lockManager;
    public UsageStatsManager usageStatsManager;
    /** The app let through by the lock screen, locked again once it leaves the front. */
    public String unlockedApp;
    /** The app the lock screen is up for. */
    public String lockScreenApp;

    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the unlock broadcast arrives, the app it names becomes the one to relock later.
            // Clearing lockScreenApp stops the next poll from sending a finish broadcast for that
            // lock screen.
            unlockedApp = intent.getStringExtra("LOCK_SERVICE_LASTAPP");
            lockScreenApp = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        lockManager = new LockManager(this);
        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        ContextCompat.registerReceiver(this, unlockReceiver, new IntentFilter("UNLOCK_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "App lock", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                .setContentTitle("App lock is on")
                .build();
        // The channel is created first because from Android 8.0 a notification needs an existing
        // channel, and startForeground must follow soon after ServiceLauncher's
        // startForegroundService.
        startForeground(1, notification);
        // Removing before posting keeps a repeated start command from running two polling loops at
        // once.
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
        return START_STICKY;
    }

    /** The package of the last app brought to the front in the past few seconds, or null. */
    public String getForegroundApp() {
        long now = System.currentTimeMillis();
        // Looks back five seconds. If the front app moved there earlier than that, the method
        // returns null and the poll does nothing.
        UsageEvents events = usageStatsManager.queryEvents(now - 5000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        // Scanning to the end keeps the latest foreground move. For example, A then B gives B.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    public void checkForegroundApp() {
        String front = getForegroundApp();
        // The lock screen belongs to this package, so while it is in front nothing is relocked or
        // closed.
        if (front == null || front.equals(getPackageName())) {
            return;
        }
        if (unlockedApp != null && !front.equals(unlockedApp)) {
            lockManager.setLocked(unlockedApp, true);
            unlockedApp = null;
        }
        if (lockScreenApp != null && !front.equals(lockScreenApp)) {
            Intent finishIntent = new Intent("finish_unlock_this_app");
            finishIntent.setPackage(getPackageName());
            sendBroadcast(finishIntent);
            lockScreenApp = null;
        }
        // Checking lockScreenApp first keeps the lock screen from starting again on every poll.
        // Example: X is locked and locking is on; the first poll starts the lock screen and sets
        // lockScreenApp to X, and later polls with X in front skip this step.
        if (lockScreenApp == null && lockManager.isLocked(front)
                && AppPreferences.getInstance().sharedPreferences.getBoolean("app_lock_state", false)) {
            Intent lockIntent = new Intent(this, LockScreenActivity.class);
            // Starting an activity from a Service context requires NEW_TASK.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.putExtra("lock_package_name", front);
            lockIntent.putExtra("lock_from", "lock_from_finish");
            startActivity(lockIntent);
            lockScreenApp = front;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
