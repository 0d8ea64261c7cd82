/*
 * Keeps the PIN as a string in a private preferences file, written with apply. prefs is public,
 * and other screens use it for their own keys in the same file, such as the recovery question and
 * answer.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The PIN and what goes with it: "login" (a PIN has been set) and "vi" (vibrate on a wrong PIN). */
public class PinPreferences {
    public SharedPreferences prefs;

    public PinPreferences(Context context) {
        prefs = context.getSharedPreferences("pin_preferences", Context.MODE_PRIVATE);
    }

    public String getPin() {
        return prefs.getString("pin", "");
    }

    public void setPin(String pin) {
        prefs.edit().putString("pin", pin).apply();
    }
}
