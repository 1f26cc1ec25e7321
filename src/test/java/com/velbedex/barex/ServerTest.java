package com.velbedex.barex;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.velbedex.barex.libs.PrefManager;

import courier.CourierServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in courier server for each test; every URL the app names reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected CourierServer server;

    @Before
    public void startServer() throws Exception {
        server = CourierServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the seeded driver's profile, as a sign-in does.
     */
    protected void signIn(int id) throws Exception {
        JSONObject d = server.driver(id);
        new PrefManager(context()).setProfile(id, d.getString("name"), d.getString("phone"), d.getString("cell"),
                d.getString("avatar"), d.getString("created_at"), d.getString("score"), "0", d.getString("rate"));
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive from other threads).
     */
    protected void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(10);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about 300 ms, so an answer that is still coming has arrived. */
    protected void idleAWhile() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * MainActivity for the stored driver with this bottom tab chosen; the tab's fragment has the
     * tag "web". MainActivity's permission request is taken off the started activities.
     */
    protected MainActivity mainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(tab);
        idle();
        return main;
    }

    /** Live dispatcher threads of Volley's request queues. */
    protected static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.android.volley.")) n++;
        }
        return n;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out at phone size and returns the card at position i. */
    protected static ColorBoxViewHolder card(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (ColorBoxViewHolder) list.findViewHolderForAdapterPosition(i);
    }
}
