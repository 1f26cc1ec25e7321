/*
 * Tests the swipe tab, SortslideFragment on tab 3, for driver 1. The tab shows put cards from
 * putListsort first and get cards from getListsort after mode_get. A left swipe, played through
 * the fragment's callback, reports that card's bar id to sorted, and the save button posts to
 * sortres and reloads the put list 700 ms later. The last test removes the fragment between the
 * save's answer and that reload, and checks that the delayed step neither throws on any thread nor
 * sends a request.
 */
package com.velbedex.barex.fragments;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;

import courier.CourierServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SortslideFragmentTest extends ServerTest {

    private SortslideFragment fragment;
    private RecyclerView list;

    private void openTab() throws Exception {
        signIn(1);
        MainActivity a = mainOnTab(3);
        fragment = (SortslideFragment) a.getSupportFragmentManager().findFragmentByTag("web");
        list = fragment.getView().findViewById(R.id.list_recycleview);
        await(() -> count() == 3);
    }

    private int count() {
        return count(list);
    }

    private ColorBoxViewHolder card(int i) {
        return card(list, i);
    }

    @Test
    public void putCardsShowFirstAndGetModeShowsTheGetSortList() throws Exception {
        openTab();
        int threads = volleyThreads();
        assertEquals("R1001", card(0).title.getText().toString());
        assertEquals(server.bar("R1001").getString("customer_addr"), card(0).subtitle.getText().toString());
        assertEquals("3", card(2).serial.getText().toString());
        // The list request sends the driver id as user_id in a JSON body.
        assertEquals(1, server.received("/apiv2/putListsort").get(0).json().getInt("user_id"));

        fragment.getView().findViewById(R.id.mode_get).performClick();
        final String getAddr = server.bar("R2001").getString("customer_addr");
        // The count alone is already 3 from the put list, so the test also waits for the first
        // card's address to become R2001's.
        await(() -> count() == 3 && getAddr.equals(card(0).subtitle.getText().toString()));
        assertEquals(1, server.received("/apiv2/getListsort").size());
        assertEquals(threads, volleyThreads()); // the load went through the fragment's queue
    }

    @Test
    public void leftSwipeReportsTheCardAsSorted() throws Exception {
        openTab();
        // The swipe is played by calling onSwiped on the callback directly with the first card's
        // holder.
        fragment.simpleCallback.onSwiped(card(0), ItemTouchHelper.LEFT);

        await(() -> server.received("/apiv2/sorted").size() == 1);
        CourierServer.Received sent = server.received("/apiv2/sorted").get(0);
        assertEquals("1", sent.field("toz"));
        assertEquals("R1001", sent.field("bar_id"));
        // The server adds the reported id to driver 1's sorted list, and one swipe leaves exactly
        // one entry.
        JSONArray sorted = server.driver(1).getJSONArray("sorted");
        assertEquals(1, sorted.length());
        assertEquals("R1001", sorted.getString(0));
    }

    @Test
    public void leftSwipeInGetModeReportsTheSwipedGetCard() throws Exception {
        openTab();
        fragment.getView().findViewById(R.id.mode_get).performClick();
        await(() -> count() == 3 && "R2001".equals(card(0).title.getText().toString()));
        // In get mode, row 1 holds the get card R2002, and that is the id the swipe must send.
        fragment.simpleCallback.onSwiped(card(1), ItemTouchHelper.LEFT);

        await(() -> server.received("/apiv2/sorted").size() == 1);
        assertEquals("R2002", server.received("/apiv2/sorted").get(0).field("bar_id"));
    }

    @Test
    public void saveButtonPostsTheSortResultAndReloadsAfter700ms() throws Exception {
        openTab();
        int threads = volleyThreads();
        fragment.getView().findViewById(R.id.trackAll).performClick();

        await(() -> server.driver(1).getJSONArray("sort_results").length() == 1);
        CourierServer.Received sent = server.received("/apiv2/sortres").get(0);
        assertEquals("1", sent.field("bar_id"));
        assertEquals("1", sent.field("toz"));
        // The reload has not happened yet, so only the opening list request is on record.
        assertEquals(1, server.received("/apiv2/putListsort").size());

        // Moving the paused clock 700 ms brings the delayed reload due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> server.received("/apiv2/putListsort").size() == 2 && count() == 3);
        assertEquals("R1001", card(0).title.getText().toString());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void leavingBeforeTheSavesReloadSendsNothing() throws Exception {
        openTab();
        fragment.getView().findViewById(R.id.trackAll).performClick();
        // One toast shown means the save has been answered, so the 700 ms reload is now pending.
        await(() -> ShadowToast.shownToastCount() == 1); // the save's answer
        // Removing the fragment now leaves the pending reload to run with no fragment attached.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();

        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread, such as in a request callback, are collected here so
        // the check below can see them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            // The real-time sleep, unlike looper time, gives any background thread started by the
            // delayed step time to finish before the checks.
            Thread.sleep(300);
        } finally {
            // The previous handler is restored even if idling throws, so later tests keep their
            // usual handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list prints every collected throwable when the check fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertEquals(1, server.received("/apiv2/putListsort").size());
    }
}
