/*
 * Tests the deliveries tab of MainActivity, the fragment tagged "web", against the test server.
 * Tests wait on the count line or on the recycler's items. The card helper finds a bound card by
 * its ref_id, and lookup alone doubles as an existence check. The tests cover the BarActivity
 * extras, reloads after an OK, the track-all action, the switch between the put and get lists, and
 * a late put answer arriving after the switch. They also check that reloads share one request
 * queue, that a failure arriving after the fragment is removed is dropped, the search filter, and
 * the toast when the server refuses the list.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.activites.BarActivity;
import com.velbedex.barex.libs.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryFragmentTest extends ServerTest {

    /**
     * Set by openTab or directly by a test, then read by the helpers.
     */
    private MainActivity main;
    private View root;

    /** MainActivity on the deliveries tab, once the count line shows n cards. */
    private void openTab(int n) throws Exception {
        main = mainOnTab(1);
        root = main.getSupportFragmentManager().findFragmentByTag("web").getView();
        awaitCount(n);
    }

    private void awaitCount(int n) throws Exception {
        // Matches the whole line exactly, including the trailing space after the word for units.
        final String line = "تعداد رکوردهای موجود: " + n + " عدد ";
        await(() -> line.equals(((TextView) root.findViewById(R.id.listqty)).getText().toString()));
    }

    /** The bound card showing this ref_id. */
    private ColorBoxViewHolder card(String refId) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.list_recycleview);
        for (int i = 0; i < count(rv); i++) {
            ColorBoxViewHolder h = card(rv, i);
            if (h.serial.getText().toString().equals(refId)) return h;
        }
        // Throwing instead of returning null lets a bare card(...) call serve as an assertion that
        // the card is shown.
        throw new AssertionError("no card " + refId);
    }

    @Test
    public void putCardsOpenTheBarWithItsExtrasAndAnOkReloads() throws Exception {
        signIn(1);
        openTab(3);
        // The list request's JSON body carries the signed-in driver's id.
        assertEquals(1, server.received("/apiv2/putList").get(0).json().getInt("user_id"));

        card("R1001").cardView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarActivity.class.getName(), started.intent.getComponent().getClassName());
        JSONObject bar = server.bar("R1001");
        String[][] extras = {{"id", "ref_id"}, {"name", "customer_name"}, {"phone", "customer_phone"},
                {"cell", "customer_cell"}, {"addr", "customer_addr"}, {"lat", "lat"}, {"lang", "lang"},
                {"karfarma", "user"}, {"service", "service"}, {"payment", "payment"}, {"price", "price"},
                {"zibal", "zibal"}};
        // The extra name is the assertion message, so a failure names the extra that differs.
        for (String[] e : extras) assertEquals(e[0], bar.getString(e[1]), started.intent.getStringExtra(e[0]));

        // Marking R1001 as status 6 on the server removes it from the next put list, so the reload
        // after OK shows 2 cards through a second putList request.
        bar.put("status", "6");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        awaitCount(2);
        assertEquals(2, server.received("/apiv2/putList").size());
    }

    @Test
    public void trackAllStoresEveryPutRefIdAndTheCardsShowTracked() throws Exception {
        signIn(1);
        openTab(3);
        root.findViewById(R.id.trackAll).performClick();
        final RecyclerView rv = (RecyclerView) root.findViewById(R.id.list_recycleview);
        // The count line already reads 3 before the click, so the test waits on the adapter's item
        // count instead.
        await(() -> rv.getAdapter().getItemCount() == 3); // the click cleared the cards and reloads them

        assertEquals(new HashSet<>(Arrays.asList("R1001", "R1002", "R1003")), new PrefManager(main).getBarList());
        for (String id : new String[]{"R1001", "R1002", "R1003"}) {
            assertEquals(View.VISIBLE, card(id).status_icon.getVisibility());
        }
    }

    @Test
    public void theGetListOpensOnlyBarsWaitingToBeCollected() throws Exception {
        signIn(1);
        openTab(3);
        root.findViewById(R.id.mode_get).performClick();
        awaitCount(4);

        card("R2004").cardView.performClick();
        // R2004 is listed but its click must start nothing; only R2001 opens BarActivity.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        card("R2001").cardView.performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("R2001", started.getStringExtra("id"));
    }

    @Test
    public void anOkFromAGetCardReloadsTheGetList() throws Exception {
        signIn(1);
        openTab(3);
        root.findViewById(R.id.mode_get).performClick();
        awaitCount(4);
        card("R2001").cardView.performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent());
        final RecyclerView rv = (RecyclerView) root.findViewById(R.id.list_recycleview);
        // the OK cleared the cards; the reloaded get list brings them back
        await(() -> server.received("/apiv2/getList").size() == 2 && count(rv) == 4);
        card("R2004");
        // An OK in get mode reloads only the get list; the single putList request is still the one
        // from opening the tab.
        assertEquals(1, server.received("/apiv2/putList").size());
    }

    @Test
    public void aPutListAnsweringAfterTheSwitchToGetIsNotDrawn() throws Exception {
        signIn(1);
        CountDownLatch late = new CountDownLatch(1);
        // The latch holds back the putList reply until released, so the switch to get happens
        // before the put answer arrives.
        server.holds.put("/apiv2/putList", late);
        main = mainOnTab(1);
        root = main.getSupportFragmentManager().findFragmentByTag("web").getView();
        root.findViewById(R.id.mode_get).performClick();
        awaitCount(4);
        late.countDown();
        await(() -> server.received("/apiv2/putList").size() >= 1); // released (a slow run may have retried it)
        // Gives the released put answer time to arrive, then checks the get list's 4 cards are
        // still drawn.
        idleAWhile();
        awaitCount(4);
        card("R2004");
    }

    @Test
    public void reloadsShareOneQueueAndAFailureAfterLeavingIsDropped() throws Exception {
        signIn(1);
        openTab(3);
        int threads = volleyThreads();
        root.findViewById(R.id.mode_get).performClick();
        awaitCount(4);
        // An unchanged thread count shows the switch reused the existing request queue instead of
        // creating a new one.
        assertEquals(threads, volleyThreads());

        server.stop();
        root.findViewById(R.id.mode_put).performClick();
        // The stopped server refuses the put load, and its failure is posted to the main looper;
        // the fragment is removed before idle() delivers it, so the test passes only if that late
        // failure is handled without error.
        Thread.sleep(500); // the refused load's answer waits on the main looper
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().findFragmentByTag("web")).commitNow();
        idle();
    }

    @Test
    public void theSearchKeepsTheMatchingCardsAndCountsThem() throws Exception {
        signIn(1);
        openTab(3);
        // only R1002's address names Vanak square
        ((SearchView) root.findViewById(R.id.search_view)).setQuery("ونک", false);
        awaitCount(1);
        card("R1002");
    }

    @Test
    public void aRefusedListToastsError() throws Exception {
        // Driver 99 is not known to the server, so the put list is refused; the body still carries
        // 99.
        new PrefManager(context()).setProfile(99, "x", "", "", "null", "", "", "0", "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        await(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(99, server.received("/apiv2/putList").get(0).json().getInt("user_id"));
    }
}
