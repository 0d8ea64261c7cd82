package app.lock.core.base;

import android.app.Activity;

/** Puts the activity's window in full screen. */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
        activity.getWindow().setFlags(1024, 1024);
    }
}
