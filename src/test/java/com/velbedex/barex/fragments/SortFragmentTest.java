/*
 * Tests the drag-to-reorder tab, SortFragment on tab 4, for driver 1 with three cards. A drag is
 * played by calling the fragment's item touch callback directly: onMove swaps the cards, and
 * returning to the idle state posts the order to setsort. The list then reloads from getListsort.
 * sentOrder reads a recorded setsort request, checks its toz field, and parses its bar_id field as
 * the sent order.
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SortFragmentTest extends ServerTest {

    private SortFragment fragment;
    private RecyclerView list;

    private void openTab() throws Exception {
        signIn(1);
        MainActivity a = mainOnTab(4);
        fragment = (SortFragment) a.getSupportFragmentManager().findFragmentByTag("web");
        list = fragment.getView().findViewById(R.id.list_recycleview);
        await(() -> count() == 3);
    }

    private int count() {
        return count(list);
    }

    private ColorBoxViewHolder card(int i) {
        return card(list, i);
    }

    private JSONArray sentOrder(int i) throws Exception {
        CourierServer.Received sent = server.received("/apiv2/setsort").get(i);
        // Every order sent for driver 1 is expected to carry toz "1".
        assertEquals("1", sent.field("toz"));
        return new JSONArray(sent.field("bar_id"));
    }

    @Test
    public void draggingTheFirstCardDownPostsTheNewOrderAndReloads() throws Exception {
        openTab();
        // Taken before the drag, so the last check can see that the reload started no extra
        // request threads.
        int threads = volleyThreads();
        assertEquals("R2001", card(0).title.getText().toString());

        fragment.simpleCallback.onMove(list, card(0), card(1));
        // Returning to the idle state ends the drag, as lifting the finger would.
        fragment.simpleCallback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        assertEquals("R2002", card(0).title.getText().toString());

        await(() -> server.received("/apiv2/setsort").size() == 1);
        JSONArray order = sentOrder(0);
        // Moving the first card down swaps the first two ids, giving 2, 1, 3, and the server
        // renumbers R2002 to sort 1 and R2001 to sort 2.
        assertEquals(2, order.getInt(0));
        assertEquals(1, order.getInt(1));
        assertEquals(3, order.getInt(2));
        assertEquals("1", server.bar("R2002").getString("sort"));
        assertEquals("2", server.bar("R2001").getString("sort"));

        // The reload waits on the paused clock, so the main looper is moved 1300 ms on before the
        // second getListsort is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        await(() -> server.received("/apiv2/getListsort").size() == 2 && count() == 3);
        assertEquals("R2002", card(0).title.getText().toString());
        assertEquals("R2001", card(1).title.getText().toString());
        assertEquals(threads, volleyThreads()); // the reload went through the fragment's queue
    }

    @Test
    public void saveButtonPostsTheOrderAsShown() throws Exception {
        openTab();
        fragment.getView().findViewById(R.id.trackAll).performClick();

        await(() -> ShadowToast.showedToast("ترتیب ذخیره شد"));
        JSONArray order = sentOrder(0);
        assertEquals(1, order.getInt(0));
        assertEquals(2, order.getInt(1));
        assertEquals(3, order.getInt(2));
        // Saving without a drag sends the shown order 1, 2, 3 followed by a fourth entry of 0.
        assertEquals(0, order.getInt(3));
    }
}
