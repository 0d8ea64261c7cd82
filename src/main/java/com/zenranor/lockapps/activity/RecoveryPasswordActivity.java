/*
 * Shows the stored "question" string and compares the trimmed typed answer with the stored
 * "answer" using exact, case-sensitive equals. A match opens GestureUnlockActivity and finishes
 * this screen; a mismatch shows a toast and lets the user try again.
 */
package com.zenranor.lockapps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PinPreferences;

import com.zenranor.lockapps.R;

/** Asks the saved recovery question; the right answer leads to setting a new PIN. */
public class RecoveryPasswordActivity extends AppCompatActivity {
    public TextView questionText;
    public EditText answerText;
    public TextView okButton;
    public PinPreferences pinPreferences;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recovery_password);
        pinPreferences = new PinPreferences(this);
        questionText = findViewById(R.id.question);
        answerText = findViewById(R.id.answer);
        okButton = findViewById(R.id.ok_btn);

        questionText.setText(pinPreferences.prefs.getString("question", ""));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String answer = answerText.getText().toString().trim();
                // To pass, the input must be non-blank after trimming and equal to the stored
                // answer, case included.
                if (answer.isEmpty() || !answer.equals(pinPreferences.prefs.getString("answer", ""))) {
                    Toast.makeText(getApplicationContext(), "Wrong answer", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getApplicationContext(), GestureUnlockActivity.class));
                finish();
            }
        });
    }
}
