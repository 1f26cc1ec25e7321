/*
 * Checks the older pickup list, PickupFragmentorg, which no tab opens, so each test attaches it to
 * MainActivity's fragment container itself and waits for its three rows from the server. The first
 * test follows a card click to the BarActivity intent and checks every extra against the served
 * bar. It then starts BarActivity from that intent to see the bar on screen. The second test
 * switches to get mode, reloads through button6's result, and checks that no card is drawn.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.activites.BarActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickupFragmentorgTest extends ServerTest {

    @Test
    public void putListCardsOpenTheBar() throws Exception {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult(); // MainActivity's permission request
        // No tab opens this older list: it is added to MainActivity's container by hand.
        PickupFragmentorg f = PickupFragmentorg.newInstance("", "");
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f, "org").commitNow();
        final RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.list_recycleview);
        // The adapter may still be unset when the fragment first shows, so it is checked for null
        // before its count is read.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);

        RecyclerView.Adapter adapter = rv.getAdapter();
        // The holder for row 1 is created and bound through the adapter directly, so the check
        // does not depend on which rows the RecyclerView has laid out.
        ColorBoxViewHolder h = (ColorBoxViewHolder) adapter.createViewHolder(rv, adapter.getItemViewType(1));
        adapter.bindViewHolder(h, 1);
        assertEquals("R1002", h.serial.getText().toString());
        h.cardView.performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarActivity.class.getName(), started.getComponent().getClassName());
        JSONObject bar = server.bar("R1002");
        // Each pair maps an intent extra key to the field of served bar R1002 it must equal; for
        // example, "loc" must match the bar's location and "karfarma" its user.
        String[][] extras = {{"id", "ref_id"}, {"name", "customer_name"}, {"phone", "customer_phone"},
                {"cell", "customer_cell"}, {"addr", "customer_addr"}, {"loc", "location"}, {"lat", "lat"},
                {"lang", "lang"}, {"karfarma", "user"}, {"service", "service"}, {"payment", "payment"},
                {"price", "price"}, {"zibal", "zibal"}};
        for (String[] e : extras) assertEquals(e[0], bar.getString(e[1]), started.getStringExtra(e[0]));

        // The bar screen starts from that intent and shows the bar.
        BarActivity b = Robolectric.buildActivity(BarActivity.class, started).setup().get();
        assertEquals("R1002", ((TextView) b.findViewById(R.id.bar_id)).getText().toString());
        assertEquals(bar.getString("user"), ((TextView) b.findViewById(R.id.karfarma)).getText().toString());
        // Only the start of the amount text is compared with the price, so any text after it is
        // allowed.
        assertTrue(((TextView) b.findViewById(R.id.amount)).getText().toString().startsWith(bar.getString("price")));
    }

    @Test
    public void aReloadEndingInGetModeDrawsNoCards() throws Exception {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes MainActivity's start-up request off the queue so that the later
        // getNextStartedActivityForResult returns button6's screen.
        shadowOf(main).getNextStartedActivityForResult();
        PickupFragmentorg f = PickupFragmentorg.newInstance("", "");
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f, "org").commitNow();
        final RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.list_recycleview);
        await(() -> count(rv) == 3);

        f.getView().findViewById(R.id.mode_get).performClick();
        f.getView().findViewById(R.id.button6).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent());
        // The second putList request is the reload started by the RESULT_OK answer.
        await(() -> server.received("/apiv2/putList").size() == 2);
        idleAWhile();
        // Even after that reload has been answered and the loop idled, the list stays empty in get
        // mode.
        assertEquals(0, count(rv));
    }
}
