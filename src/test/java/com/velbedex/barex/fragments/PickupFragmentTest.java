/*
 * Drives driver 1's pickups tab in MainActivity against the test server and checks what its list
 * and buttons do. Each test first calls openTab, which fills the main, root and rv fields that the
 * card helper and the assertions then read. A card click or button6 starts another screen for a
 * result, and the tests read that intent back from the activity's shadow. The reload test also
 * answers it with RESULT_OK, which makes the fragment ask the server for the list again.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;

import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.activites.PickupActivity;
import com.velbedex.barex.activites.PreqActivity;
import com.velbedex.barex.libs.PrefManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickupFragmentTest extends ServerTest {

    private MainActivity main;
    private View root;
    private RecyclerView rv;

    /** Driver 1's pickups tab, once both open requests are shown. */
    private void openTab() throws Exception {
        signIn(1);
        // Tab 2 hosts the pickups fragment, which MainActivity adds under the tag "web".
        main = mainOnTab(2);
        root = main.getSupportFragmentManager().findFragmentByTag("web").getView();
        rv = (RecyclerView) root.findViewById(R.id.list_recycleview);
        // The tests below index cards 0 and 1, so they must wait here until both rows are bound.
        await(() -> count(rv) == 2);
    }

    private ColorBoxViewHolder card(int i) {
        return card(rv, i);
    }

    @Test
    public void pickupsTabShowsTheMapAndARequestCardOpensItsScreen() throws Exception {
        openTab();
        String url = shadowOf((WebView) root.findViewById(R.id.myWebView)).getLastLoadedUrl();
        // Passing the URL as the assertion message prints the loaded address when the suffix check
        // fails.
        assertTrue(url, url.endsWith("/bars/ViewMap/1"));

        ColorBoxViewHolder h = card(0);
        assertEquals("12", h.serial.getText().toString());
        h.cardView.performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PreqActivity.class.getName(), started.getComponent().getClassName());
        JSONObject p = server.pickup("P501");
        // Each pair is an intent extra key and the field of the served P501 pickup it must carry;
        // for example, the "addr" extra must equal the pickup's wh_addr.
        String[][] extras = {{"id", "user"}, {"pid", "pid"}, {"comment", "comment"}, {"qty", "qty"},
                {"addr", "wh_addr"}, {"lat", "lat"}, {"lang", "lang"}};
        // The extra's key is the failure message, so a mismatch names the extra at fault.
        for (String[] e : extras) assertEquals(e[0], p.getString(e[1]), started.getStringExtra(e[0]));
    }

    @Test
    public void trackAllTogglesTrackingOfEveryRow() throws Exception {
        openTab();
        root.findViewById(R.id.trackAll).performClick();
        // Cards 0 and 1 carry serials 12 and 5, so tracking every row stores exactly those two ids
        // in the saved bar list.
        assertEquals(new HashSet<>(Arrays.asList("12", "5")), new PrefManager(main).getBarList());
        assertEquals(View.VISIBLE, card(0).status_icon.getVisibility());
        assertEquals(View.VISIBLE, card(1).status_icon.getVisibility());

        // A second click on the same button clears the list and hides the icons again.
        root.findViewById(R.id.trackAll).performClick();
        assertTrue(new PrefManager(main).getBarList().isEmpty());
        assertEquals(View.GONE, card(0).status_icon.getVisibility());
    }

    @Test
    public void theSearchKeepsTheMatchingRequests() throws Exception {
        openTab();
        ((SearchView) root.findViewById(R.id.search_view)).setQuery("پارس", false); // P502's user
        assertEquals(1, count(rv));
        // The card left over carries serial 5, the other of the two requests.
        assertEquals("5", card(0).serial.getText().toString());
    }

    @Test
    public void aReloadEndingInGetModeDrawsNoCards() throws Exception {
        openTab();
        root.findViewById(R.id.mode_get).performClick();
        // Switching to get mode empties the list before any reload happens.
        assertEquals(0, count(rv));
        root.findViewById(R.id.button6).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent());
        // The second PickupList request is the reload set off by the RESULT_OK answer, so the
        // count below is read after that reload.
        await(() -> server.received("/apiv2/PickupList").size() == 2);
        idleAWhile();
        assertEquals(0, count(rv));
    }

    @Test
    public void button6OpensThePickupScreen() throws Exception {
        openTab();
        root.findViewById(R.id.button6).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PickupActivity.class.getName(), started.getComponent().getClassName());
        // The id extra is the signed-in driver's id as a string, matching signIn(1).
        assertEquals("1", started.getStringExtra("id"));
        assertEquals("6", started.getStringExtra("loc"));
    }
}
