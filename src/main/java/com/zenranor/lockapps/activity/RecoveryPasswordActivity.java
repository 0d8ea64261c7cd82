package com.zenranor.lockapps.activity;

import androidx.appcompat.app.AppCompatActivity;

public class RecoveryPasswordActivity extends AppCompatActivity {
}
