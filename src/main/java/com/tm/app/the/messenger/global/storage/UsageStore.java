/*
 * Stores one AppUsage per package in the private "app_usage" preferences as two keys, pkg.count
 * and pkg.time, and rebuilds the object from them on demand.
 */
package com.tm.app.the.messenger.global.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.app.the.messenger.model.AppUsage;

/**
 * Keeps each package's launch count and last launch time on the device.
 */
public class UsageStore {
    private SharedPreferences prefs;

    public UsageStore(Context context) {
        prefs = context.getSharedPreferences("app_usage", Context.MODE_PRIVATE);
    }

    public AppUsage get(String pkg) {
        // The count key marks a stored package, so a package never put returns null instead of a
        // zero record.
        if (!prefs.contains(pkg + ".count")) {
            return null;
        }
        return new AppUsage(pkg, prefs.getInt(pkg + ".count", 0), prefs.getLong(pkg + ".time", 0L));
    }

    public void put(AppUsage usage) {
        prefs.edit()
                .putInt(usage.getPackageName() + ".count", usage.getCount())
                .putLong(usage.getPackageName() + ".time", usage.getLastTime())
                .apply();
    }
}
