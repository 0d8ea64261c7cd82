/*
 * Has no layout: it picks the next screen and finishes at once, so it never stays in the back
 * stack. Without "login" in the PIN preferences it opens GestureUnlockActivity. Otherwise it asks
 * LockScreenActivity to lock this app's own package, with a lock_from value that differs from the
 * one LockService sends.
 */
package com.zenranor.lockapps.lock;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PinPreferences;

import com.zenranor.lockapps.activity.GestureUnlockActivity;
import com.zenranor.lockapps.activity.LockScreenActivity;

/** The launcher: sets up a PIN on the first run, else asks for it before the app opens. */
public class LockSelfScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new PinPreferences(this).prefs.getBoolean("login", false)) {
            startActivity(new Intent(this, GestureUnlockActivity.class));
        } else {
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("lock_from", "lock_from_lock_main_activity");
            intent.putExtra("lock_package_name", getPackageName());
            startActivity(intent);
        }
        finish();
    }
}
