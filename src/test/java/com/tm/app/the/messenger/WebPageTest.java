/*
 * Checks the web services page of MainActivity and FreeActivity. It covers the grid's size and
 * columns and a sample of tiles' names and icons. It then checks that tapping a tile starts
 * FreeActivity with that service's name, icon and page. openGrid reuses openPage from
 * MainActivityTest on page 1.
 */
package com.tm.app.the.messenger;

import static com.tm.app.the.messenger.MainActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.tm.app.the.messenger.acts.FreeActivity;
import com.tm.app.the.messenger.acts.MainActivity;
import com.tm.app.the.messenger.fragment.FreeAppFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web services grid and opening a service in FreeActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static GridView openGrid() {
        return (GridView) openPage(Robolectric.buildActivity(MainActivity.class).setup(), 1, FreeAppFragment.class)
                .findViewById(R.id.web_app_grid);
    }

    @Test
    public void gridShowsEachServicesOwnIconAndName() {
        GridView grid = openGrid();
        assertEquals(48, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        // Sampled positions, at both ends and around 23 to 25 and 33 to 35; each is paired by
        // index with the icons and names below.
        int[] shown = {0, 23, 24, 25, 33, 34, 35, 47};
        int[] icons = {R.mipmap.fp_facebook, R.mipmap.fp_myspace, R.mipmap.fp_mocospace, R.mipmap.fp_tumblr,
                R.mipmap.fp_fandango, R.mipmap.fp_cyworld, R.mipmap.fp_digg, R.mipmap.fp_meetup};
        String[] names = {"Facebook", "My space", "Mocospace", "Tumblr", "Fandango", "Cyworld", "Digg", "Meetup"};
        for (int k = 0; k < shown.length; k++) {
            View tile = grid.getAdapter().getView(shown[k], null, grid);
            assertEquals(names[k], ((TextView) tile.findViewById(R.id.app_name)).getText().toString());
            // The name is the assertion message, so a failure shows which tile's icon is wrong.
            assertEquals(names[k], icons[k], shadowOf(((ImageView) tile.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tapOpensTheServicesPageUnderItsNameAndIcon() {
        GridView grid = openGrid();
        // The click only records the started intent, so the test builds FreeActivity from that
        // same intent.
        grid.getAdapter().getView(25, null, grid).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FreeActivity activity = Robolectric.buildActivity(FreeActivity.class, intent).setup().get();
        assertEquals("Tumblr", activity.getTitle().toString());
        // The platform action bar is found by the framework id "action_bar". The icon passed to
        // setIcon is read back here as its logo.
        Toolbar actionBar = (Toolbar) activity.getWindow().getDecorView()
                .findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        assertEquals(R.mipmap.fp_tumblr, shadowOf(actionBar.getLogo()).getCreatedFromResId());
        // FreeActivity makes the WebView its whole content, so it is the first child of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL is the one the tile put into the intent extras.
        assertEquals("https://www.tumblr.com/", shadowOf(webView).getLastLoadedUrl());
    }
}
