/*
 * Drives MainActivity under Robolectric. The tests check that the pager holds three pages, each
 * showing its own view, and that the about page's feedback and privacy rows start the expected
 * intents. They also check that the about page shows the version name, and that the notification
 * switch changes its image, the stored preference and the posted notification, including across a
 * restart. openPage is shared with the other page tests.
 */
package com.tm.app.the.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.app.the.messenger.acts.MainActivity;
import com.tm.app.the.messenger.fragment.AboutFragment;
import com.tm.app.the.messenger.fragment.AppUsageFragment;
import com.tm.app.the.messenger.fragment.FreeAppFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start and the about page, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app from its launcher activity and turns to the given page. */
    static View openPage(ActivityController<MainActivity> controller, int page, Class<? extends Fragment> fragmentClass) {
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(page);
        // Idling the main looper lets the pager finish its fragment transaction, so the fragment
        // is attached and has a view before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the page by class rather than by position, because the pager keeps neighbouring
        // pages attached as well; the first match is returned.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Reached when no attached fragment has the class, for example if getItem maps the
        // position to a different page.
        throw new AssertionError(fragmentClass + " not shown");
    }

    @Test
    public void startHostsTheThreePagesAndSwitchesBetweenThem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // Three pages, one for each title in MainActivity.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("About", pager.getAdapter().getPageTitle(2));
        assertNotNull(openPage(controller, 0, AppUsageFragment.class).findViewById(R.id.app_usage_list));
        assertNotNull(openPage(controller, 1, FreeAppFragment.class).findViewById(R.id.web_app_grid));
        assertNotNull(openPage(controller, 2, AboutFragment.class).findViewById(R.id.tv_verson_number));
        // The pager stays on the last page opened, which shows that openPage really switches
        // pages.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void feedbackOpensAnEmailChooserToTheSupportAddress() {
        View about = openPage(Robolectric.buildActivity(MainActivity.class).setup(), 2, AboutFragment.class);
        about.findViewById(R.id.rl_feedback).performClick();
        // getNextStartedActivity hands back recorded starts in order, and nothing was started
        // before the click, so this is the click's intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT; the rfc822 type is the usual way to
        // target mail apps.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void privacyOpensThePolicyAddress() {
        View about = openPage(Robolectric.buildActivity(MainActivity.class).setup(), 2, AboutFragment.class);
        about.findViewById(R.id.rl_privacy).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://feedback.example/privacy", view.getDataString());
    }

    @Test
    public void versionShowsTheManifestsVersionName() {
        View about = openPage(Robolectric.buildActivity(MainActivity.class).setup(), 2, AboutFragment.class);
        // The expected text is the versionName of the test build's manifest.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_verson_number)).getText().toString());
    }

    @Test
    public void notificationSwitchFlipsStoresAndFollowsTheSetting() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No preference is stored yet, so setup posts the notification and exactly one is active.
        assertEquals(1, shadowOf(manager).size());
        ImageView notificationSwitch = (ImageView) openPage(controller, 2, AboutFragment.class).findViewById(R.id.notification_switch);
        assertEquals(R.mipmap.swich_on, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());

        // One click turns it off, and the image, the preference and the notification must all
        // change.
        notificationSwitch.performClick();
        assertEquals(R.mipmap.switch_off, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_notification_state", true));
        assertEquals(0, shadowOf(manager).size());

        // restarted, the app keeps the notification off
        controller.destroy();
        // Building the activity again runs onCreate, which now reads false and cancels the
        // notification instead of posting it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shadowOf(manager).size());
        notificationSwitch = (ImageView) openPage(controller, 2, AboutFragment.class).findViewById(R.id.notification_switch);
        assertEquals(R.mipmap.switch_off, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());

        // Reading with a default of false proves that true was written, not defaulted.
        notificationSwitch.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_notification_state", false));
        // The title extra of the posted notification is the app name set by enableNotification.
        assertEquals(app.getString(R.string.app_name),
                shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
    }
}
