/*
 * Builds MainActivity with Robolectric after Host.freshStart has made sure the server is running
 * and reset the two header flags. It then checks the first screen: the main pager on its first
 * page, each of the three footer tab labels visible and non-empty, and the drawer header showing
 * the logged-out prompt.
 */
package com.example.administrator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Host.freshStart();
    }

    @Test
    public void startsOnHomeTabWithTabsAndLoggedOutDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        View tabs = activity.findViewById(R.id.FooterView);
        for (int id : new int[]{R.id.textView1, R.id.textView2, R.id.textView3}) {
            assertEquals(View.VISIBLE, tabs.findViewById(id).getVisibility());
            assertTrue(((TextView) tabs.findViewById(id)).getText().length() > 0);
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so isDrawerOpen is true at once, with
        // no looper run needed.
        drawer.openDrawer(Gravity.LEFT, false);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("点头像登入", activity.username.getText().toString());
    }
}
