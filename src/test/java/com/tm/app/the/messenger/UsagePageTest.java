/*
 * Checks the usage page and SticService together under Robolectric. install() fakes launchable
 * apps in the shadow package manager, openWatchedApps() stores a watched set and earlier counts
 * and then opens page 0, and row() renders one list row as text. The tests cover the order and
 * shares of the rows, a tap starting both the app and the service, and the service turning usage
 * events into counts that the page shows after a resume. They also cover the default watched
 * packages when no set is stored.
 */
package com.tm.app.the.messenger;

import static com.tm.app.the.messenger.MainActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.app.the.messenger.acts.MainActivity;
import com.tm.app.the.messenger.fragment.AppUsageFragment;
import com.tm.app.the.messenger.global.storage.UsageStore;
import com.tm.app.the.messenger.model.AppUsage;
import com.tm.app.the.messenger.receiver.SticService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/** The usage page and the launch counting of SticService. */
@RunWith(RobolectricTestRunner.class)
public class UsagePageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private Drawable talkIcon;

    /**
     * Registers a package with a label, a launcher activity named pkg.Main with a MAIN/LAUNCHER
     * filter, and an icon, so the page can list and start it. Returns the icon so tests can check
     * identity.
     */
    private Drawable install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Drawable icon = new ColorDrawable();
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
        return icon;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row i as shown: name, count, share and last time. */
    private static String row(ListView list, int i) {
        // Asks the adapter for a fresh view with no recycled one, so the text reflects the
        // adapter's current data.
        View row = list.getAdapter().getView(i, null, list);
        return text(row, R.id.app_name) + " " + text(row, R.id.launch_count) + " "
                + text(row, R.id.launch_percent) + " " + text(row, R.id.launch_time);
    }

    /** Watches three installed apps and one that is not installed, two of them launched before. */
    private ListView openWatchedApps() {
        // commit writes synchronously, so the set is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("watching_pkg", new HashSet<>(Arrays.asList("a.chat", "b.talk", "c.mail", "d.gone")))
                .commit();
        install("a.chat", "Chat");
        talkIcon = install("b.talk", "Talk");
        install("c.mail", "Mail");
        new UsageStore(app).put(new AppUsage("a.chat", 1, 1000L));
        new UsageStore(app).put(new AppUsage("b.talk", 2, 1700000000000L));
        // d.gone has stored launches but is not installed, so it must not appear. Its 5 launches
        // also stay out of the shares: Talk's 2 of 3 is 66%, whereas 2 of 8 would be 25%.
        new UsageStore(app).put(new AppUsage("d.gone", 5, 1000L));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return (ListView) openPage(controller, 0, AppUsageFragment.class).findViewById(R.id.app_usage_list);
    }

    @Test
    public void listsInstalledWatchedAppsMostLaunchedFirst() {
        ListView list = openWatchedApps();
        // Only the three installed watched apps are listed.
        assertEquals(3, list.getAdapter().getCount());
        assertSame(talkIcon, ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.logo)).getDrawable());
        // Most launches come first. 2 of 3 is 66.7, shown as 66, and the time is formatted as
        // yyyy-MM-dd HH:mm in the default time zone.
        assertEquals("Talk 2 66% " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700000000000L)), row(list, 0));
        // Only the prefix is compared, because the text of Chat's 1000 ms timestamp depends on the
        // time zone.
        assertEquals("Chat 1 33% ", row(list, 1).substring(0, 11));
        // A watched app with no stored record shows 0 launches, 0% and an empty time.
        assertEquals("Mail 0 0% ", row(list, 2));
    }

    @Test
    public void tapLaunchesTheAppAndStartsTheCountingService() {
        ListView list = openWatchedApps();
        // Position 0 is Talk, the most launched row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(new ComponentName("b.talk", "b.talk.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SticService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void serviceCountsWatchedLaunchesAndThePageShowsThemOnResume() throws Exception {
        ListView list = openWatchedApps();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Builds the service from the intent the page started, so it carries the tapped package.
        ServiceController<SticService> service = Robolectric.buildService(SticService.class, shadowOf(app).getNextStartedService());
        // startCommand counts b.talk at once, taking Talk from 2 to 3.
        service.create().startCommand(0, 1);
        assertTrue(SticService.isRunning(app));
        // a launch is a watched app coming to the foreground after another package
        long t = System.currentTimeMillis();
        // With b.talk current: a.chat counts (Chat 2), the repeated a.chat does not, b.talk counts
        // (Talk 4), x.other is unwatched, c.mail counts (Mail 1), and a.chat counts again (Chat
        // 3).
        String[] foreground = {"a.chat", "a.chat", "b.talk", "x.other", "c.mail", "a.chat"};
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (int i = 0; i < foreground.length; i++) {
            shadowOf(usageStats).addEvent(foreground[i], t + i, UsageEvents.Event.MOVE_TO_FOREGROUND);
        }
        // A background event is never counted, so Mail stays at 1.
        shadowOf(usageStats).addEvent("c.mail", t + 6, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // The sleep moves the clock past t + 6, so the poll's window, from service creation up to
        // its now, covers every event added.
        Thread.sleep(20);
        // Two seconds is POLL_INTERVAL, so this runs the first poll that onCreate posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().resume();

        // 8 launches in all: 4/8 is 50%, 3/8 is 37.5 shown as 37, and 1/8 is 12.5 shown as 12.
        assertEquals("Talk 4 50%", row(list, 0).substring(0, 10));
        assertEquals("Chat 3 37%", row(list, 1).substring(0, 10));
        assertEquals("Mail 1 12%", row(list, 2).substring(0, 10));
        // The unwatched package got no record at all.
        assertNull(new UsageStore(app).get("x.other"));
        // Destroying the service removes the pending poll.
        service.destroy();
    }

    @Test
    public void withoutAWatchedSetTheDefaultPackagesAreListedWithNoLaunches() {
        // With no watched set stored, the default list applies; only one default package is
        // installed, so there is a single row with no launches.
        install("com.whatsapp", "WhatsApp");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) openPage(controller, 0, AppUsageFragment.class).findViewById(R.id.app_usage_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("WhatsApp 0 0% ", row(list, 0));
    }
}
