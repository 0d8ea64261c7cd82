/*
 * Yes asks LockApplication to close every tracked screen and then finishes this one. No starts
 * MainActivity and finishes this one, so in both cases this screen leaves the back stack.
 */
package com.zenranor.lockapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenranor.lockapps.R;
import com.zenranor.lockapps.base.LockApplication;

/** Asks whether to leave the app: yes closes its screens, no goes back to the main screen. */
public class ExitActivity extends AppCompatActivity {
    public TextView yesButton;
    public TextView noButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        yesButton = findViewById(R.id.yes_btn);
        noButton = findViewById(R.id.no_btn);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen extends AppCompatActivity rather than BaseActivity, so BaseActivity
                // never registers it with LockApplication, and it needs its own finish.
                LockApplication.instance.closeAllActivities();
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }
}
