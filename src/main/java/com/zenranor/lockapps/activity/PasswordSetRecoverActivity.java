/*
 * On save, an empty answer gets a toast and the user stays on the screen. Otherwise both trimmed
 * strings are stored under "question" and "answer" in the PIN preferences file, and the user moves
 * on to MainActivity. RecoveryPasswordActivity later shows that question and checks typed answers
 * against the stored one.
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

/** Saves the question and answer that let the user set a new PIN after forgetting it. */
public class PasswordSetRecoverActivity extends AppCompatActivity {
    public EditText questionText;
    public EditText answerText;
    public TextView saveButton;
    public PinPreferences pinPreferences;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_password_set_recover);
        pinPreferences = new PinPreferences(this);
        questionText = findViewById(R.id.question);
        answerText = findViewById(R.id.answer);
        saveButton = findViewById(R.id.save_btn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming here and in RecoveryPasswordActivity keeps stray spaces from failing a
                // right answer; the comparison there stays case sensitive. The question may be
                // empty, but the answer may not.
                String answer = answerText.getText().toString().trim();
                if (answer.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Enter an answer", Toast.LENGTH_SHORT).show();
                    return;
                }
                pinPreferences.prefs.edit()
                        .putString("question", questionText.getText().toString().trim())
                        .putString("answer", answer)
                        .apply();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
    }
}
