/*
 * Runs a PIN keypad screen that builds a PIN from on-screen digit tiles and shows it in a
 * PinEntryEditText. The Activity is also the click handler for every tile, and onClick keeps the
 * pinInput string and the field's text in step. When the field reports a complete PIN, the
 * listener stores it through PinPreferences and opens a dialog that shows the stored PIN. From
 * that dialog the user can clear the PIN, test for fingerprint support, or confirm. Confirming
 * turns on the lock state, starts LockService and moves on to PasswordSetRecoverActivity.
 */
package com.zenranor.lockapps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.core.base.BaseActivity;
import app.lock.core.service.ServiceLauncher;
import app.lock.core.prefs.AppPreferences;
import app.util.PinPreferences;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.zenranor.lockapps.R;
import com.zenranor.lockapps.service.LockService;

public class GestureUnlockActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout layoutNum1;
    public RelativeLayout layoutNum2;
    public RelativeLayout layoutNum3;
    public RelativeLayout layoutNum4;
    public RelativeLayout layoutNum5;
    public RelativeLayout layoutNum6;
    public RelativeLayout layoutNum7;
    public RelativeLayout layoutNum8;
    public RelativeLayout layoutNum9;
    public RelativeLayout layoutNum0;
    public RelativeLayout layoutStar;
    public RelativeLayout layoutHash;
    public PinEntryEditText pinEntry;
    /**
     * Created in setupPinListener, so the PIN listener and the dialog buttons expect that method
     * to have run before they fire.
     */
    public PinPreferences passwordManager;
    /**
     * Digits typed so far; onClick appends to it and copies it into pinEntry, and backspace
     * rebuilds it from the field's text.
     */
    public String pinInput = "";

    public TextView passText;
    public TextView resetButton;
    public TextView confirmButton;
    public RadioButton checkBox;


    /**
     * Assigned in showResetDialog before the dialog is shown, so the reset button's dismiss call
     * always has a dialog to close.
     */
    public AlertDialog dialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_unlock;
    }

    /**
     * Looks up the PIN field and the twelve keypad tiles; setListeners dereferences the tiles
     * without null checks, so every id must exist in the layout.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        pinEntry = findViewById(R.id.txt_pin_entry);
        layoutNum1 = findViewById(R.id.lout_num1);
        layoutNum2 = findViewById(R.id.lout_num2);
        layoutNum3 = findViewById(R.id.lout_num3);
        layoutNum4 = findViewById(R.id.lout_num4);
        layoutNum5 = findViewById(R.id.lout_num5);
        layoutNum6 = findViewById(R.id.lout_num6);
        layoutNum7 = findViewById(R.id.lout_num7);
        layoutNum8 = findViewById(R.id.lout_num8);
        layoutNum9 = findViewById(R.id.lout_num9);
        layoutNum0 = findViewById(R.id.lout_num0);
        layoutStar = findViewById(R.id.lout_numstar);
        layoutHash = findViewById(R.id.lout_numphash);
    }

    /**
     * Registers this Activity for all twelve tiles; the order does not matter because onClick
     * switches on the view id.
     */
    @Override
    public void setListeners() {
        layoutNum1.setOnClickListener(this);
        layoutNum2.setOnClickListener(this);
        layoutHash.setOnClickListener(this);
        layoutStar.setOnClickListener(this);
        layoutNum0.setOnClickListener(this);
        layoutNum9.setOnClickListener(this);
        layoutNum8.setOnClickListener(this);
        layoutNum7.setOnClickListener(this);
        layoutNum6.setOnClickListener(this);
        layoutNum5.setOnClickListener(this);
        layoutNum4.setOnClickListener(this);
        layoutNum3.setOnClickListener(this);

    }

    /**
     * Creates passwordManager and, if the layout has a PIN field, reacts when that field reports a
     * complete entry.
     */
    @Override
    public void setupPinListener() {
        passwordManager = new PinPreferences(this);
        // Without a PIN field no listener is set, and the dialog path can never be reached.
        if(pinEntry != null) {
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // The entered PIN is stored first, then shown in the confirmation dialog
                    passwordManager.setPin(pinEntry.getText().toString().trim());
                    // The comparison reads back the value just written, trimmed from the field,
                    // against the text the listener received; a match opens the dialog and a
                    // mismatch only shows the "Fail" toast.
                    if (str.toString().equals(passwordManager.getPin())) {
                        showResetDialog();
                        Toast.makeText(GestureUnlockActivity.this.getApplicationContext(), "Sucessfull", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GestureUnlockActivity.this.getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Builds and shows the dialog from dailog_box each time it is called, rebinding the four view
     * fields to the new views.
     */
    public void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View  dialogLayout = inflater.inflate(R.layout.dailog_box, null);
        passText = dialogLayout.findViewById(R.id.text_pass);
        checkBox = dialogLayout.findViewById(R.id.check);
        resetButton = dialogLayout.findViewById(R.id.reset_btn);
        confirmButton = dialogLayout.findViewById(R.id.pla_btn);

        // Shows the PIN that the PIN listener has just stored.
        passText.setText(passwordManager.getPin());

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing an empty string clears the PIN, and the dialog closes without leaving
                // the screen.
                passwordManager.setPin("");
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "login" flag goes into the PinPreferences store, while the lock flags below
                // go into the AppPreferences store.
                passwordManager.prefs.edit().putBoolean("login", true).apply();

                SharedPreferences.Editor editor = AppPreferences.getInstance().sharedPreferences.edit();
                editor.putBoolean("app_lock_state", true);
                editor.apply();
                ServiceLauncher serviceLauncher = ServiceLauncher.getInstance();
                // The launcher is handed this Activity before startService is called on it.
                serviceLauncher.activity = GestureUnlockActivity.this;
                serviceLauncher.startService(LockService.class);
                // With app_lock_state true and is_lock false, the lock is turned on but not yet
                // engaged.
                SharedPreferences.Editor editor_1 = AppPreferences.getInstance().sharedPreferences.edit();
                editor_1.putBoolean("is_lock", false);
                editor_1.apply();
                // finish removes this screen, so pressing back from the next screen does not
                // return to the keypad.
                startActivity(new Intent(getApplicationContext(), PasswordSetRecoverActivity.class));
                finish();
            }
        });

        checkBox.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                // Only checking the box does anything; unchecking has no effect, and nothing is
                // saved in either case.
                if (ischeck) {
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                    // The toasts are tried in order: "Hard" when there is no fingerprint hardware,
                    // "FingerPrints" when no fingerprint is enrolled, otherwise "Not_Check".
                    if (!fingerprintManager.isHardwareDetected()) {
                        Toast.makeText(GestureUnlockActivity.this.getApplicationContext(),"Hard",Toast.LENGTH_LONG).show();
                    }
                    else if (!fingerprintManager.hasEnrolledFingerprints()){
                        Toast.makeText(GestureUnlockActivity.this.getApplicationContext(),"FingerPrints",Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(GestureUnlockActivity.this.getApplicationContext(),"Not_Check",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dailog_design);
        dialog.show();
    }

    /**
     * Each digit tile appends its digit, for example "12" then tile 3 gives "123". The cursor is
     * then moved to the end so the field shows the latest digit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lout_num0:
                this.pinInput += "0";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num1:
                this.pinInput += "1";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num2:
                this.pinInput += "2";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num3:
                this.pinInput += "3";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num4:
                this.pinInput += "4";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num5:
                this.pinInput += "5";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num6:
                this.pinInput += "6";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num7:
                this.pinInput += "7";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num8:
                this.pinInput += "8";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_num9:
                this.pinInput += "9";
                this.pinEntry.setText(this.pinInput);
                this.pinEntry.setSelection(pinEntry.getText().length());
                break;
            case R.id.lout_numphash:
                // Acts as backspace
                String temp = this.pinEntry.getText().toString();
                // On an empty field backspace does nothing. Otherwise "123" becomes "12" in both
                // pinInput and the field, so the field's text wins if the two had drifted apart.
                if (temp.length() > 0) {
                    this.pinInput = temp.substring(0, temp.length() - 1);
                    this.pinEntry.setText(temp.substring(0, temp.length() - 1));
                    this.pinEntry.setSelection(pinEntry.getText().length());
                    return;
                }
                // The star tile has a listener but no case here, so tapping it has no effect.
                return;

        }
    }

}
