/*
 * A shared instance holds an Activity that every method uses as its Context, so activity must be
 * assigned before any call. isRunning scans running services by class name; startService starts a
 * service; start checks the usage-stats permission.
 */
package app.lock.core.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/** Starts the app's services from {@link #activity} and asks for the usage access they need. */
public class ServiceLauncher {
    private static ServiceLauncher instance;
    public Activity activity;

    public static ServiceLauncher getInstance() {
        if (instance == null) {
            instance = new ServiceLauncher();
        }
        return instance;
    }

    public boolean isRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Passing the largest int means no running service is cut off from the scan; a match is by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startService(Class<?> serviceClass) {
        Intent intent = new Intent(activity, serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a service started this way must call startForeground soon after,
            // which LockService does in onStartCommand.
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    /** Opens the usage-access settings while the app may not read which app is in front. */
    public void start() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        if (mode != AppOpsManager.MODE_ALLOWED) {
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }
}
