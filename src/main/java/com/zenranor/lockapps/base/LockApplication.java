/*
 * Application entry point built on LitePalApplication. It keeps a static list of live BaseActivity
 * instances, which activities add and remove themselves from, and a static reference to itself.
 * onCreate sets up AppPreferences and creates the list, so the list methods assume onCreate has
 * already run.
 */
package com.zenranor.lockapps.base;

import app.lock.core.base.BaseActivity;
import app.lock.core.prefs.AppPreferences;

import com.zenranor.lockapps.activity.LockScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

public class LockApplication extends LitePalApplication {
    public static List<BaseActivity> activities;//所有BaseActivity集合
    public static LockApplication instance;


    /**
     * Calls closeActivity on every registered activity except LockScreenActivity instances, then
     * clears the whole list, lock screens included. Any exception is only printed.
     */
    public void closeAllActivities(){
        try {
            for (BaseActivity act : activities) {
                if (act != null && !(act instanceof LockScreenActivity)) {
                    act.closeActivity();
                }
            }
            activities.clear();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }
    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences.getInstance().init(instance);
        activities = new ArrayList<>();
    }
}
