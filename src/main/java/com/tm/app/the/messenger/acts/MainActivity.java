/*
 * Hosts three swipeable pages in a ViewPager: the usage list at position 0, the web services at 1
 * and the about page at 2. On every creation it asks for the notification permission where needed,
 * then brings the ongoing notification in line with the stored preference. enableNotification and
 * disableNotification are static and take any Context. Both use the same NOTIFICATION_ID, so
 * enabling again replaces the posted notification and disabling removes it.
 */
package com.tm.app.the.messenger.acts;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;

import com.tm.app.the.messenger.R;
import com.tm.app.the.messenger.fragment.AboutFragment;
import com.tm.app.the.messenger.fragment.AppUsageFragment;
import com.tm.app.the.messenger.fragment.FreeAppFragment;

/**
 * The start: the usage list, the web services and the about page, one tab each. The app's
 * ongoing notification follows "key_notification_state" (missing counts as on), as the about
 * page's switch shows it.
 */
public class MainActivity extends FragmentActivity {
    private static final String CHANNEL_ID = "messenger";
    private static final int NOTIFICATION_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The titles array fixes both the page count and the tab labels, so getItem has to cover
        // the same positions.
        final int[] titles = {R.string.usage, R.string.web, R.string.about};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return AppUsageFragment.newInstance();
                    case 1:
                        return FreeAppFragment.newInstance();
                    // Every position from 2 up yields the about page, so with three titles only
                    // position 2 reaches it.
                    default:
                        return AboutFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // POST_NOTIFICATIONS is a runtime permission only from API 33. The request is not awaited,
        // so the notification code below runs straight after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        // The default is true, so with nothing stored, as on a fresh install, the notification is
        // posted.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_notification_state", true)) {
            enableNotification(this);
        } else {
            disableNotification(this);
        }
    }

    public static void enableNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not add a second one, so this can run on every enable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31. Tapping the notification
        // opens this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build());
    }

    public static void disableNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
