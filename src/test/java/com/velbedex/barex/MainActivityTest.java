/*
 * Runs the dashboard end to end against the test server. It signs in driver 1, launches
 * MainActivity and waits for the server's stats. It then checks the driver fields, the rating
 * request, and the start of LocationService. Next it opens the second tab, changes a bar's status
 * on the server and returns to the home tab. There it expects the tab fragment removed, the stats
 * fetched again and a second rating request.
 */
package com.velbedex.barex;

import android.content.Intent;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velbedex.barex.fragments.DeliveryFragment;
import com.velbedex.barex.location.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheDriverAndTheServersStatsAndHomeReloadsThem() throws Exception {
        signIn(1);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Network answers arrive off the main thread, so the test waits until the failed count
        // reads "1" before it checks any other field.
        await(() -> text(a, R.id.failed).equals("1"));

        assertEquals(server.driver(1).getString("name"), text(a, R.id.driver_name));
        assertEquals("TR-1", text(a, R.id.driver_code));
        assertTrue(text(a, R.id.income).startsWith("180000"));
        assertEquals("6", text(a, R.id.shift));
        assertEquals("2", text(a, R.id.delivery));
        // The rating request carries the signed-in driver's id.
        assertEquals("1", server.received("/apiv2/rating").get(0).field("driver_id"));
        // Only the first started service is checked, and it must be LocationService.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());

        AHBottomNavigation nav = (AHBottomNavigation) a.findViewById(R.id.bottom_navigation);
        assertEquals(5, nav.getItemsCount());
        nav.setCurrentItem(1);
        // Runs the looper so the fragment transaction for tab 1 is applied before the lookup by
        // tag.
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("web") instanceof DeliveryFragment);

        // R1001 is delivered meanwhile: the home tab drops the fragment and shows the new stats.
        server.bar("R1001").put("status", "6");
        nav.setCurrentItem(0);
        await(() -> text(a, R.id.delivery).equals("3"));
        // Returning to tab 0 leaves no fragment in the manager.
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(text(a, R.id.income).startsWith("430000"));
        assertEquals("5", text(a, R.id.shift));
        // Two rating requests: one on launch and one on returning to the home tab.
        assertEquals(2, server.received("/apiv2/rating").size());
    }
}
