/*
 * Shows a PIN pad over a locked app, named by the lock_package_name extra, and checks the typed
 * PIN against the one in PinPreferences. Digit keys add to enteredPin and copy it into pinEntry,
 * whose PIN-entered listener does the comparison. When the PIN matches, the screen either returns
 * to MainActivity, if it was opened from there, or unlocks the package: it stores the unlock time
 * and package name, broadcasts UNLOCK_ACTION within this app and clears the package's locked flag.
 * In both cases the screen then finishes. The overrides come from BaseActivity, and
 * setupPinListener uses views found in initViews, so it must run after initViews. The receiver
 * registered there is unregistered in onDestroy.
 */
package com.zenranor.lockapps.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.lock.core.base.ActivityHelper;
import app.lock.core.base.BaseActivity;
import app.lock.core.data.LockManager;
import app.util.PinPreferences;
import app.lock.core.prefs.AppPreferences;
import app.lock.core.ui.IconPreDrawListener;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.zenranor.lockapps.R;
import com.zenranor.lockapps.lock.LockSelfScreenActivity;

public class LockScreenActivity extends BaseActivity implements View.OnClickListener {

    public PinPreferences pinPreferences;
    public ImageView appIconView;
    public TextView forgetPassText;
    public PinEntryEditText pinEntry;
    /**
     * Digits typed so far; kept equal to pinEntry's text by onClick, including when the # key
     * trims it.
     */
    public String enteredPin = "";
    public String lockPackageName;
    /**
     * Caller tag that decides what a correct PIN and the back key do; the tags checked are
     * "lock_from_lock_main_activity" and "lock_from_finish", and any other value takes the default
     * branch.
     */
    public String lockFrom;
    public UnlockReceiver myReceiver;
    public ApplicationInfo applicationInfo;
    public Drawable appIcon;
    public PackageManager packageManager;
    public RelativeLayout mlayout;
    /**
     * Keypad cells. lout_numstar gets a click listener, but onClick has no case for it, so it
     * falls to default and does nothing.
     */
    public RelativeLayout lout_num1, lout_num2, lout_num3, lout_num4, lout_num5, lout_num6, lout_num7, lout_num8, lout_num9, lout_num0, lout_numstar, lout_numphash;
    public Vibrator vibrator;
    public LockManager lockManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // All of these IDs must exist in activity_lock_screen, or setListeners and
        // setupPinListener will dereference null.
        lout_num1 = findViewById(R.id.lout_num1);
        lout_num2 = findViewById(R.id.lout_num2);
        lout_num3 = findViewById(R.id.lout_num3);
        lout_num4 = findViewById(R.id.lout_num4);
        lout_num5 = findViewById(R.id.lout_num5);
        lout_num6 = findViewById(R.id.lout_num6);
        lout_num7 = findViewById(R.id.lout_num7);
        lout_num8 = findViewById(R.id.lout_num8);
        lout_num9 = findViewById(R.id.lout_num9);
        lout_num0 = findViewById(R.id.lout_num0);
        lout_numstar = findViewById(R.id.lout_numstar);
        lout_numphash = findViewById(R.id.lout_numphash);
        appIconView = findViewById(R.id.lock_b);
        pinEntry = findViewById(R.id.txt_pin_entry2);
        mlayout = findViewById(R.id.mlayout);
        forgetPassText = findViewById(R.id.forget_pass);
    }

    @Override
    public void setListeners() {
        lout_num1.setOnClickListener(this);
        lout_num2.setOnClickListener(this);
        lout_num3.setOnClickListener(this);
        lout_num4.setOnClickListener(this);
        lout_num5.setOnClickListener(this);
        lout_numphash.setOnClickListener(this);
        lout_numstar.setOnClickListener(this);
        lout_num0.setOnClickListener(this);
        lout_num9.setOnClickListener(this);
        lout_num8.setOnClickListener(this);
        lout_num7.setOnClickListener(this);
        lout_num6.setOnClickListener(this);
        forgetPassText.setOnClickListener(this);
    }

    @Override
    public void setupPinListener() {
        pinPreferences = new PinPreferences(this);
        lockPackageName = getIntent().getStringExtra("lock_package_name");
        lockFrom = getIntent().getStringExtra("lock_from");
        packageManager = getPackageManager();
        lockManager = new LockManager(this);
        new ActivityHelper(this);
        try {
            // Looks up the locked app, including uninstalled packages whose data was kept, so its
            // icon can fill both the icon view and the background. If the package is not found,
            // the exception is only logged and the layout keeps its default look.
            applicationInfo = packageManager.getApplicationInfo(lockPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                appIcon = packageManager.getApplicationIcon(applicationInfo);
                appIconView.setImageDrawable(appIcon);
                Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                mlayout.setBackgroundDrawable(applicationIcon);

                // The listener gets the same icon and is attached to mlayout's tree observer, so
                // it runs before the layout is drawn.
                ViewTreeObserver viewTreeObserver = mlayout.getViewTreeObserver();
                IconPreDrawListener fallbackDrawListener = new IconPreDrawListener(this, applicationIcon);
                viewTreeObserver.addOnPreDrawListener(fallbackDrawListener);
            }
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (pinEntry != null) {
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence charSequence) {
                    // Fires only when pinEntry reports a complete PIN; the whole field text must
                    // equal the stored PIN exactly.
                    if (charSequence.toString().equals(pinPreferences.getPin())) {
                        try {
                            // A null lockFrom throws here, which sends control to the catch below.
                            if (lockFrom.equals("lock_from_lock_main_activity")) {
                                startActivity(new Intent(LockScreenActivity.this, MainActivity.class));
                            } else {
                                // The unlock time and the package name are written in two separate
                                // edits, and the broadcast carries the same two facts.
                                // currentTimeMillis is read again for the extra, so the stored
                                // time and the broadcast time can differ by a few milliseconds.
                                SharedPreferences.Editor edit = AppPreferences.getInstance().sharedPreferences.edit();
                                edit.putLong("lock_curr_milliseconds", System.currentTimeMillis());
                                edit.apply();
                                SharedPreferences.Editor edit2 = AppPreferences.getInstance().sharedPreferences.edit();
                                edit2.putString("last_load_package_name", lockPackageName);
                                edit2.apply();
                                Intent intent = new Intent("UNLOCK_ACTION");
                                // setPackage limits delivery to receivers inside this app.
                                intent.setPackage(getPackageName());
                                intent.putExtra("LOCK_SERVICE_LASTTIME", System.currentTimeMillis());
                                intent.putExtra("LOCK_SERVICE_LASTAPP", lockPackageName);
                                LockScreenActivity.this.sendBroadcast(intent);
                                lockManager.setLocked(lockPackageName, false);
                            }
                            // Runs after either branch, so a correct PIN always closes the lock
                            // screen unless something above threw.
                            LockScreenActivity.this.finish();
                        } catch (Exception e) {
                            // Any failure while unlocking sends the user to LockSelfScreenActivity
                            // instead of leaving this screen open.
                            startActivity(new Intent(getApplicationContext(), LockSelfScreenActivity.class));
                            LockScreenActivity.this.finish();
                            e.printStackTrace();
                        }
                    } else if (pinPreferences.prefs.getBoolean("vi", false)) {
                        // vibrate on a wrong PIN when enabled
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            // Before API 26 the plain millisecond call is used (300 ms); from API
                            // 26 a 200 ms one-shot VibrationEffect is used instead.
                            vibrator.vibrate(300);
                        } else {
                            pinEntry.clearFocus();
                            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                            pinEntry.clearFocus();
                        }
                        Toast.makeText(LockScreenActivity.this.getApplicationContext(), "Worng Password", Toast.LENGTH_SHORT).show();
                    } else {
                        // Without the "vi" preference, a wrong PIN only shows the toast.
                        Toast.makeText(LockScreenActivity.this.getApplicationContext(), "Worng Password", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        // Registered as not exported, so only broadcasts from this app can close the screen
        // through finish_unlock_this_app.
        myReceiver = new UnlockReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction("finish_unlock_this_app");
        ContextCompat.registerReceiver(this, myReceiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onClick(View view) {
        // Digit cases add one character and then fall through to the cursor move at the end; the #
        // and default cases return early, so they skip that move.
        switch (view.getId()) {
            case R.id.forget_pass:
                startActivity(new Intent(getApplicationContext(), RecoveryPasswordActivity.class));
                finish();
                return;
            case R.id.lout_num0:
                enteredPin += "0";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num1:
                enteredPin += "1";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num2:
                enteredPin += "2";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num3:
                enteredPin += "3";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num4:
                enteredPin += "4";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num5:
                enteredPin += "5";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num6:
                enteredPin += "6";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num7:
                enteredPin += "7";
                pinEntry.setText(enteredPin);
                break;

            case R.id.lout_num8:
                enteredPin += "8";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_num9:
                enteredPin += "9";
                pinEntry.setText(enteredPin);
                break;
            case R.id.lout_numphash:
                // Reads the field text rather than enteredPin, then sets both from it. For
                // example, a field holding "123" becomes "12". An empty field returns without any
                // change.
                String num = pinEntry.getText().toString();
                if (num.length() > 0) {
                    // remove 1 char from that string
                    enteredPin = num.substring(0, num.length() - 1);
                    pinEntry.setText(num.substring(0, num.length() - 1));
                    break;
                }
                return;
            default:
                return;
        }
        // Keeps the cursor after the last digit so the next key press appends at the end.
        pinEntry.setSelection(pinEntry.getText().length());
    }


    @Override
    public void onBackPressed() {
        // From "lock_from_finish" the user is sent to the home screen and this screen closes. From
        // MainActivity the screen just closes. In any other case MainActivity is opened on top,
        // and this screen stays in the back stack.
        if (lockFrom.equals("lock_from_finish")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        } else if (lockFrom.equals("lock_from_lock_main_activity")) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }


    }


    /**
     * Closes this activity when another part of the app sends finish_unlock_this_app.
     */
    public class UnlockReceiver extends BroadcastReceiver {

        public UnlockReceiver() {
            super();
        }

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().equals("finish_unlock_this_app")) {
                finish();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of setupPinListener.
        unregisterReceiver(myReceiver);
    }
}
