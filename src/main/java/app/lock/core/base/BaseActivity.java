/*
 * Subclasses supply a layout id and three setup hooks, which onCreate calls in a fixed order after
 * setContentView, so initViews can find views and setListeners can rely on what it stored.
 * Registration with LockApplication happens before the hooks and is undone in onDestroy, so a
 * screen is tracked only while it lives.
 */
package app.lock.core.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenranor.lockapps.base.LockApplication;

/**
 * Screen that shows its layout, is tracked by LockApplication while it lives, and sets itself up
 * through three hooks: views, listeners, then the PIN listener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void setListeners();

    public abstract void setupPinListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        LockApplication.instance.addActivity(this);
        initViews(savedInstanceState);
        setListeners();
        setupPinListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LockApplication.instance.removeActivity(this);
    }

    public void closeActivity() {
        finish();
    }
}
