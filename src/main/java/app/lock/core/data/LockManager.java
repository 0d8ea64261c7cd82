/*
 * Stores one boolean per package name in a private preferences file; a package that was never set
 * reads as unlocked. Writes use apply, so they are queued to disk without blocking the caller.
 */
package app.lock.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Which apps are locked, by package name. */
public class LockManager {
    private final SharedPreferences prefs;

    public LockManager(Context context) {
        prefs = context.getSharedPreferences("locked_apps", Context.MODE_PRIVATE);
    }

    public void setLocked(String packageName, boolean locked) {
        prefs.edit().putBoolean(packageName, locked).apply();
    }

    public boolean isLocked(String packageName) {
        return prefs.getBoolean(packageName, false);
    }
}
