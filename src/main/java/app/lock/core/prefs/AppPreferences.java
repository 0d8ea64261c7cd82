/*
 * One shared instance wraps one preferences file. init must run with a Context before anyone reads
 * sharedPreferences, which stays null until then; SettingActivity and LockService read it
 * directly.
 */
package app.lock.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's lock settings ("app_lock_state", "is_lock", the last unlocked app), one store. */
public class AppPreferences {
    private static AppPreferences instance;
    public SharedPreferences sharedPreferences;

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }
}
