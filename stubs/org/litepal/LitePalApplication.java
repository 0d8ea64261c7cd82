/*
 * Stand-in for LitePal's application class (no registry serves LitePal here). The app only extends
 * it, so it is a plain Application; no database is opened.
 */
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
}
