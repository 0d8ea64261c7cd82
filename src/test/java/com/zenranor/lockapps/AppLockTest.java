/*
 * Exercises the app-lock flow under Robolectric. It covers setting a PIN and recovery answer,
 * unlocking the self-lock screen, recovering a forgotten PIN, choosing apps to lock, starting the
 * background service and asking for usage access, the service covering foreground apps with a lock
 * screen, the settings switches, and the exit screen. Each test drives real activities through
 * view clicks and then checks the started intents, toasts, dialogs and shared preferences. The
 * next and open helpers remove intents from the application's started-activity queue in order. A
 * test must therefore open each screen after the click that started it and before later starts
 * pile up.
 */
package com.zenranor.lockapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.lock.core.data.LockManager;
import app.lock.core.prefs.AppPreferences;
import app.util.PinPreferences;

import com.zenranor.lockapps.activity.*;
import com.zenranor.lockapps.base.LockApplication;
import com.zenranor.lockapps.lock.LockSelfScreenActivity;
import com.zenranor.lockapps.service.LockService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The raw preferences behind PinPreferences, read and written directly with the keys the
     * screens under test use: "pin", "login", "question", "answer" and "vi".
     */
    private final SharedPreferences pins = new PinPreferences(app).prefs;
    /**
     * Built on the same application as the screens, so packages it marks locked are the ones the
     * app list and LockService see.
     */
    private final LockManager locks = new LockManager(app);

    /**
     * Clicks every id in order, then idles the main looper once so that dialogs, toasts and
     * activity starts posted by the clicks have happened before the caller asserts.
     */
    private static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity with that class name or action, skipping the others; null if none. */
    private Intent next(String name) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone;
        // a later search cannot find a start that was queued before this match.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An action match finds system screens such as the usage access settings; a class-name
            // match finds the app's own activities.
            if (name.equals(intent.getAction())
                    || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent next(Class<?> cls) {
        return next(cls.getName());
    }

    /**
     * Building from the intent that started the activity hands its extras to onCreate; the
     * assertion names the missing class when no matching start is queued.
     */
    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = next(cls);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Stores PIN 1234 with login on and a recovery question and answer. With these set, the
     * self-lock entry is expected to start LockScreenActivity rather than PIN setup.
     */
    private LockScreenActivity launchWithPin() {
        pins.edit().putString("pin", "1234").putBoolean("login", true).putString("question", "Colour?")
                .putString("answer", "blue").apply();
        Robolectric.buildActivity(LockSelfScreenActivity.class).setup();
        return open(LockScreenActivity.class);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * With no PIN stored, the self-lock entry starts PIN setup. Four digits open a confirm dialog,
     * and reset clears the stored PIN. Confirming a PIN sets login and starts LockService. The
     * recovery screen then refuses an empty answer and moves on to MainActivity only after "blue"
     * is saved along with some question.
     */
    @Test
    public void firstRunSetsPinThenRecoveryAnswer() {
        Robolectric.buildActivity(LockSelfScreenActivity.class).setup();
        GestureUnlockActivity gesture = open(GestureUnlockActivity.class);
        press(gesture, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1234", ((TextView) dialog.findViewById(R.id.text_pass)).getText().toString());
        dialog.findViewById(R.id.reset_btn).performClick();
        // Reset empties the stored PIN but leaves the typed digits on screen, which is why the
        // next step edits them instead of starting over.
        assertEquals("", new PinPreferences(app).getPin());
        assertFalse(dialog.isShowing());

        // Hash deletes the last digit: 1234 becomes 123, then 5 makes 1235, and reaching four
        // digits opens the dialog again.
        press(gesture, R.id.lout_numphash, R.id.lout_num5);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("1235", ((TextView) dialog.findViewById(R.id.text_pass)).getText().toString());
        dialog.findViewById(R.id.pla_btn).performClick();
        assertTrue(pins.getBoolean("login", false));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PasswordSetRecoverActivity recover = open(PasswordSetRecoverActivity.class);
        recover.findViewById(R.id.save_btn).performClick();
        assertEquals("Enter an answer", ShadowToast.getTextOfLatestToast());
        // A refused save must not start MainActivity.
        assertNull(next(MainActivity.class));
        ((EditText) recover.findViewById(R.id.answer)).setText("blue");
        recover.findViewById(R.id.save_btn).performClick();
        assertEquals("blue", pins.getString("answer", null));
        assertFalse(pins.getString("question", "").isEmpty());
        assertNotNull(next(MainActivity.class));
        assertTrue(recover.isFinishing());
    }

    @Test
    public void selfLockWantsThePin() {
        LockScreenActivity lock = launchWithPin();
        // The vibration flag is set after the lock screen is created and still takes effect, so it
        // is read when the wrong PIN is entered.
        pins.edit().putBoolean("vi", true).apply();
        press(lock, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num5);
        assertEquals("Worng Password", ShadowToast.getTextOfLatestToast());
        assertEquals(200, shadowOf(lock.vibrator).getMilliseconds());
        assertNull(next(MainActivity.class));

        // Deleting the last digit of 1235 and typing 4 gives the stored 1234, which opens
        // MainActivity and closes the lock screen.
        press(lock, R.id.lout_numphash, R.id.lout_num4);
        assertNotNull(next(MainActivity.class));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgottenPinNeedsTheRecoveryAnswer() {
        press(launchWithPin(), R.id.forget_pass);
        RecoveryPasswordActivity recovery = open(RecoveryPasswordActivity.class);
        assertEquals("Colour?", ((TextView) recovery.findViewById(R.id.question)).getText().toString());
        EditText answer = recovery.findViewById(R.id.answer);
        // An empty answer and then the wrong answer "red" each give one toast, two in all, and
        // neither closes the screen.
        press(recovery, R.id.ok_btn);
        answer.setText("red");
        press(recovery, R.id.ok_btn);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(recovery.isFinishing());

        answer.setText("blue");
        press(recovery, R.id.ok_btn);
        // The right answer sends the user back to PIN setup to choose a new PIN.
        assertNotNull(next(GestureUnlockActivity.class));
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void appListLocksLaunchableAppsButThisOne() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other";
        other.activityInfo.name = "com.other.Main";
        other.nonLocalizedLabel = "Other";
        // Registers one launcher activity from another package; the list is then expected to hold
        // exactly this one entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), other);
        press(main(), R.id.add_btn);
        AppLockActivity apps = open(AppLockActivity.class);
        ListView list = apps.findViewById(R.id.app_list);
        assertEquals(1, list.getAdapter().getCount());
        // Makes the ListView create its child rows, so the row views can be read and clicked.
        shadowOf(list).populateItems();
        assertEquals("Other", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        CompoundButton lockSwitch = list.getChildAt(0).findViewById(R.id.lock_switch);
        assertFalse(lockSwitch.isChecked());
        // Each click on the row switch flips the lock for that package in LockManager, on and then
        // off.
        lockSwitch.performClick();
        assertTrue(locks.isLocked("com.other"));
        lockSwitch.performClick();
        assertFalse(locks.isLocked("com.other"));
    }

    @Test
    public void serviceStartsOnceAndUsageAccessIsAskedForUntilGranted() {
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        // With usage stats access denied, MainActivity must both start LockService and send the
        // user to the usage access settings.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        main();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(next(Settings.ACTION_USAGE_ACCESS_SETTINGS));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockService.class);
        // ActivityManager now reports LockService as running; together with access being allowed,
        // a second MainActivity starts neither the service nor the settings screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        main();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(next(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Adds a foreground event for the package at the current wall-clock time, then advances the
     * main looper by one CHECK_INTERVAL so that the service's periodic check runs once and sees
     * it.
     */
    private void front(LockService service, String packageName) throws InterruptedException {
        shadowOf(service.usageStatsManager).addEvent(packageName, System.currentTimeMillis(),
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(2); // the service reads events before now on the wall clock, which idling does not move
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LockService.CHECK_INTERVAL));
    }

    @Test
    public void serviceLocksAppsInFront() throws InterruptedException {
        // Locking needs a PIN, the global "app_lock_state" switch on, and the package marked
        // locked in LockManager.
        pins.edit().putString("pin", "1234").apply();
        AppPreferences.getInstance().sharedPreferences.edit().putBoolean("app_lock_state", true).apply();
        locks.setLocked("com.other", true);
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        LockService service = controller.get();
        // The started service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        front(service, "com.other");
        Intent lockIntent = next(LockScreenActivity.class);
        assertEquals("com.other", lockIntent.getStringExtra("lock_package_name"));
        assertEquals("lock_from_finish", lockIntent.getStringExtra("lock_from"));
        // NEW_TASK is required because the lock screen is started from the service rather than
        // from an activity.
        assertNotEquals(0, lockIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        // This app's own package in front is the lock screen itself, so it must not be dismissed.
        front(service, app.getPackageName());
        assertFalse(lock.isFinishing());
        press(lock, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4);
        assertTrue(lock.isFinishing());
        front(service, "com.other");
        // After the right PIN, coming back to com.other starts nothing, and LockManager reports it
        // unlocked for now.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(locks.isLocked("com.other"));
        // Any other package coming to front locks com.other again.
        front(service, "com.launcher");
        assertTrue(locks.isLocked("com.other"));

        front(service, "com.other");
        LockScreenActivity second = Robolectric.buildActivity(LockScreenActivity.class, next(LockScreenActivity.class)).setup().get();
        // Leaving for the launcher while a lock screen is up finishes that lock screen.
        front(service, "com.launcher");
        assertTrue(second.isFinishing());

        LockScreenActivity third = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        third.onBackPressed();
        // Back on the lock screen goes to the home screen instead of into the locked app.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(third.isFinishing());

        AppPreferences.getInstance().sharedPreferences.edit().putBoolean("app_lock_state", false).apply();
        // With the global switch off, a locked package in front starts nothing.
        front(service, "com.other");
        assertNull(shadowOf(app).getNextStartedActivity());
        AppPreferences.getInstance().sharedPreferences.edit().putBoolean("app_lock_state", true).apply();
        // Once the service is destroyed its periodic check stops, even with the switch back on.
        controller.destroy();
        front(service, "com.other");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsSwitchesAndChangePin() {
        // The lock switch shows "app_lock_state" and vibration starts off; one click on each
        // writes the opposite values.
        AppPreferences.getInstance().sharedPreferences.edit().putBoolean("app_lock_state", true).apply();
        press(main(), R.id.sett_btn);
        SettingActivity settings = open(SettingActivity.class);
        CompoundButton lockSwitch = settings.findViewById(R.id.lock_switch);
        CompoundButton viSwitch = settings.findViewById(R.id.vi_switch);
        assertTrue(lockSwitch.isChecked());
        assertFalse(viSwitch.isChecked());
        lockSwitch.performClick();
        viSwitch.performClick();
        assertFalse(AppPreferences.getInstance().sharedPreferences.getBoolean("app_lock_state", true));
        assertTrue(pins.getBoolean("vi", false));

        // Change PIN reopens the PIN setup screen.
        press(settings, R.id.change_pin);
        assertNotNull(next(GestureUnlockActivity.class));
    }

    @Test
    public void exitAsksThenClosesAllButTheLockScreen() {
        GestureUnlockActivity gesture = Robolectric.buildActivity(GestureUnlockActivity.class).setup().get();
        LockScreenActivity lock = launchWithPin();
        MainActivity main = main();
        main.onBackPressed();
        // The same exit intent is reused below to build a second exit screen.
        Intent exitIntent = next(ExitActivity.class);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        // No returns to MainActivity and closes only the exit screen.
        press(exit, R.id.no_btn);
        assertNotNull(next(MainActivity.class));
        assertTrue(exit.isFinishing());
        assertFalse(gesture.isFinishing());

        exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        // Yes finishes every other activity, including the PIN setup screen, but leaves the lock
        // screen open, and the application's activity list ends up empty.
        press(exit, R.id.yes_btn);
        assertTrue(gesture.isFinishing());
        assertFalse(lock.isFinishing());
        assertTrue(exit.isFinishing());
        assertTrue(LockApplication.activities.isEmpty());
    }
}
