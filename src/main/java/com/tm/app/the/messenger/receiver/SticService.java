/*
 * A started service that polls UsageStatsManager every two seconds on a Handler, from onCreate
 * until onDestroy. Each poll reads the events since the previous poll. A launch is counted when a
 * package moves to the foreground and differs from the last foreground package. onStartCommand
 * sets that package to the one the service was started for and counts it at once. countLaunch
 * drops packages outside the watched set and adds one launch to the package's record in
 * UsageStore.
 */
package com.tm.app.the.messenger.receiver;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.tm.app.the.messenger.global.storage.UsageStore;
import com.tm.app.the.messenger.model.AppUsage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the launches of the watched apps ("watching_pkg" in the default preferences, else
 * defaultPackages) in UsageStore: the launch it is started for, then each time a watched app
 * comes to the foreground after another package, as UsageStatsManager reports it.
 */
public class SticService extends Service {
    public static final Set<String> defaultPackages = new HashSet<>(Arrays.asList(
            "com.whatsapp",
            "com.facebook.orca",
            "org.telegram.messenger",
            "com.viber.voip",
            "com.skype.raider",
            "jp.naver.line.android",
            "com.tencent.mm",
            "com.kakao.talk"));
    private static final long POLL_INTERVAL = 2000;
    /**
     * Static and set only in onCreate and onDestroy, so isRunning can answer without an instance.
     */
    private static boolean running;

    private Handler handler = new Handler();
    private UsageStore usageStore;
    private String foregroundPkg;
    /**
     * The start of the next query window. Starting it at creation means events from before the
     * service existed are never read.
     */
    private long lastQueryTime;

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents events = usageStatsManager.queryEvents(lastQueryTime, now);
            // Moving the window start to now makes consecutive polls read adjacent time ranges.
            lastQueryTime = now;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.getNextEvent(event)) {
                // Example, with b.talk as the current package: the foreground sequence a, a, b, x
                // counts a, b and x but not the repeated a; countLaunch then ignores x if it is
                // not watched.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && !event.getPackageName().equals(foregroundPkg)) {
                    foregroundPkg = event.getPackageName();
                    countLaunch(foregroundPkg, event.getTimeStamp());
                }
            }
            // Re-posting itself keeps the poll repeating, and onDestroy removes the pending post
            // to stop it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public static boolean isRunning(Context context) {
        return running;
    }

    public static void start(Context context, AppUsage usage) {
        context.startService(new Intent(context, SticService.class).putExtra("pkg", usage.getPackageName()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        usageStore = new UsageStore(getApplicationContext());
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(poll, POLL_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The started package becomes the current foreground package, so its own foreground event
        // does not count it a second time.
        foregroundPkg = intent.getStringExtra("pkg");
        countLaunch(foregroundPkg, System.currentTimeMillis());
        return START_NOT_STICKY;
    }

    private void countLaunch(String pkg, long time) {
        // The watched set is read again for each launch, so changes to it apply without a restart;
        // with no stored set the default list is used.
        Set<String> watchedPkg = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("watching_pkg", defaultPackages);
        if (!watchedPkg.contains(pkg)) {
            return;
        }
        AppUsage usage = usageStore.get(pkg);
        // First launch of a package: it starts at count 0 with no last time, and addLaunch brings
        // it to 1.
        if (usage == null) {
            usage = new AppUsage(pkg, 0L);
        }
        usage.addLaunch(time);
        usageStore.put(usage);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
