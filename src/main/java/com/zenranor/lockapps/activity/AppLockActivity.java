/*
 * Builds two parallel lists once in onCreate from the launcher activities the PackageManager
 * reports: package names and their labels. Each row's switch shows and writes the lock flag for
 * its package through LockManager, and LockService reads that flag to decide whether to show the
 * lock screen.
 */
package com.zenranor.lockapps.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.core.data.LockManager;

import com.zenranor.lockapps.R;

import java.util.ArrayList;

/** Lists the apps that can be launched, each with a switch that locks or unlocks it. */
public class AppLockActivity extends AppCompatActivity {
    public ListView appList;
    public ArrayList<String> appNames = new ArrayList<>();
    public ArrayList<String> packageNames = new ArrayList<>();
    public LockManager lockManager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_lock);
        lockManager = new LockManager(this);
        appList = findViewById(R.id.app_list);

        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // This app's own package is never listed. A package with several launcher entries
            // appears once, under the label of its first entry.
            if (!packageName.equals(getPackageName()) && !packageNames.contains(packageName)) {
                packageNames.add(packageName);
                appNames.add(info.loadLabel(packageManager).toString());
            }
        }
        appList.setAdapter(new AppListAdapter());
    }

    public class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return packageNames.size();
        }

        @Override
        public Object getItem(int position) {
            return packageNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.app_lock_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.app_name)).setText(appNames.get(position));
            Switch lockSwitch = view.findViewById(R.id.lock_switch);
            // A recycled row still carries the listener of its earlier position. Without clearing
            // it, setChecked would fire that listener and write this row's state to the other
            // package.
            lockSwitch.setOnCheckedChangeListener(null);
            lockSwitch.setChecked(lockManager.isLocked(packageNames.get(position)));
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // position is captured per bind, so the write always goes to the package shown
                    // in this row.
                    lockManager.setLocked(packageNames.get(position), isChecked);
                }
            });
            return view;
        }
    }
}
