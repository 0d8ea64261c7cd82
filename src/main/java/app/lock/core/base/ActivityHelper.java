/*
 * All the work happens in the constructor, which sets the flag on the given activity's window; the
 * object keeps no reference and has no methods.
 */
package app.lock.core.base;

import android.app.Activity;
import android.view.WindowManager;

/** Puts the activity's window in full screen. */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
