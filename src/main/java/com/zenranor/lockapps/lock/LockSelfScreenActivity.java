package com.zenranor.lockapps.lock;

import androidx.appcompat.app.AppCompatActivity;

public class LockSelfScreenActivity extends AppCompatActivity {
}
