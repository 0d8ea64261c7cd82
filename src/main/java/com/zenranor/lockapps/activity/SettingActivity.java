/*
 * Each switch is first set from storage and then given a listener that writes every change
 * straight back. The lock switch writes "app_lock_state" in AppPreferences, which LockService
 * checks before showing a lock screen; the vibrate switch writes "vi" in the PIN preferences. Both
 * keys read as off until written.
 */
package com.zenranor.lockapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.core.prefs.AppPreferences;
import app.util.PinPreferences;

import com.zenranor.lockapps.R;

/** Turns app locking and vibration on a wrong PIN on or off, and leads to changing the PIN. */
public class SettingActivity extends AppCompatActivity {
    public Switch lockSwitch;
    public Switch vibrateSwitch;
    public TextView changePinText;
    public PinPreferences pinPreferences;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        pinPreferences = new PinPreferences(this);
        lockSwitch = findViewById(R.id.lock_switch);
        vibrateSwitch = findViewById(R.id.vi_switch);
        changePinText = findViewById(R.id.change_pin);

        // The starting states are set before the listeners are attached, so loading them writes
        // nothing. AppPreferences must already be initialized, or sharedPreferences is null here.
        lockSwitch.setChecked(AppPreferences.getInstance().sharedPreferences.getBoolean("app_lock_state", false));
        vibrateSwitch.setChecked(pinPreferences.prefs.getBoolean("vi", false));

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.getInstance().sharedPreferences.edit().putBoolean("app_lock_state", isChecked).apply();
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pinPreferences.prefs.edit().putBoolean("vi", isChecked).apply();
            }
        });

        changePinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so going back returns here from the PIN screen.
                startActivity(new Intent(getApplicationContext(), GestureUnlockActivity.class));
            }
        });
    }
}
