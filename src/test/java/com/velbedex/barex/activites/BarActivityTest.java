/*
 * Tests BarActivity against the test server. Each test opens the screen with the extras a delivery
 * card would send, built from the server's bar row. The tests cover the shown fields, the cell
 * copied to the clipboard, call intents, and the POD request's success, server error and network
 * failure. They also cover the map intent, the price reminder before the code and auth screens,
 * and how results from child screens end the bar. A toast shown on failure and the started
 * activities are read through Robolectric shadows.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.libs.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BarActivityTest extends ServerTest {

    /**
     * Paired by index with ROW: extra "addr" takes row field "customer_addr", "karfarma" takes
     * "user", and "lang" keeps its name.
     */
    private static final String[] EXTRAS = {"id", "name", "phone", "cell", "addr", "lat", "lang", "karfarma",
            "service", "payment", "price", "zibal"};
    private static final String[] ROW = {"ref_id", "customer_name", "customer_phone", "customer_cell",
            "customer_addr", "lat", "lang", "user", "service", "payment", "price", "zibal"};

    /** Opens the bar with the extras a delivery card sends for that server row. */
    private BarActivity open(String ref) throws Exception {
        JSONObject b = server.bar(ref);
        Intent i = new Intent(context(), BarActivity.class);
        // Every extra is sent as a string, lat and price included.
        for (int k = 0; k < EXTRAS.length; k++) i.putExtra(EXTRAS[k], b.getString(ROW[k]));
        return Robolectric.buildActivity(BarActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity a, int id) {
        // Runs the main looper after the click so posted work runs. The return is the next started
        // activity, or null if none started, which the map test relies on.
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheBarCopiesTheCellAndCalls() throws Exception {
        signIn(1);
        JSONObject b = server.bar("R1001");
        BarActivity a = open("R1001");

        assertEquals("R1001", text(a, R.id.bar_id));
        assertEquals(b.getString("customer_name"), text(a, R.id.customer_name));
        assertEquals(b.getString("customer_addr"), text(a, R.id.customer_address));
        assertEquals(b.getString("user"), text(a, R.id.karfarma));
        assertEquals(b.getString("payment") + " - " + b.getString("service"), text(a, R.id.payment));
        // Only the start is checked, which leaves room for text after the number.
        assertTrue(text(a, R.id.amount).startsWith("250000"));
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The cell must be on the clipboard as soon as the screen opens, with no click.
        assertEquals(b.getString("customer_cell"), cb.getPrimaryClip().getItemAt(0).getText().toString());

        int[] buttons = {R.id.support_btn, R.id.mobile_btn, R.id.phone_btn};
        // Paired with buttons: support dials a fixed number, mobile the customer cell, phone the
        // customer phone.
        String[] numbers = {"02100000000", b.getString("customer_cell"), b.getString("customer_phone")};
        for (int k = 0; k < buttons.length; k++) {
            Intent call = click(a, buttons[k]);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + numbers[k], call.getDataString());
        }
    }

    @Test
    public void podButtonHasTheServerSendTheCodeAndFinishes() throws Exception {
        signIn(1);
        final BarActivity a = open("R1001");
        a.findViewById(R.id.podbtn).performClick();
        // The POD request is asynchronous, so the looper runs until the activity calls finish.
        await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The server marks the bar with pod_sent once it has sent the code.
        assertTrue(server.bar("R1001").optBoolean("pod_sent"));
        // The request names the signed-in driver.
        assertEquals("1", server.received("/apiv2/podtocustomer").get(0).field("driver_id"));
    }

    @Test
    public void aServerErrorShowsItsMsgAndKeepsTheScreen() throws Exception {
        signIn(2); // R1001 is driver 1's bar
        BarActivity a = open("R1001");
        a.findViewById(R.id.podbtn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        // The toast shows the server's message, which names the ref.
        assertEquals("مرسوله پیدا نشد: R1001", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After the error the server has recorded no pod_sent.
        assertFalse(server.bar("R1001").has("pod_sent"));
    }

    @Test
    public void aFailedPodRequestSaysSoAndShowsTheButtonAgain() throws Exception {
        signIn(1);
        final BarActivity a = open("R1001");
        // With the server stopped, the request fails at connection.
        server.stop();
        a.findViewById(R.id.podbtn).performClick();
        // The button is hidden at once while the request is in flight and comes back after the
        // failure.
        assertEquals(View.GONE, a.findViewById(R.id.podbtn).getVisibility());
        await(() -> a.findViewById(R.id.podbtn).getVisibility() == View.VISIBLE);

        assertEquals("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void mapOpensGeoOrToastsWhenLatIsZero() throws Exception {
        signIn(1);
        Intent geo = click(open("R1001"), R.id.mapnav);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Coordinates go into the geo URI with six decimals.
        assertEquals("geo:35.700300,51.338000", geo.getDataString());

        BarActivity noLoc = open("R1002");
        // R1002 has no location, so no activity starts and a toast is shown instead.
        assertNull(click(noLoc, R.id.mapnav));
        assertEquals("لوکشینی برای این بسته ثبت نشده", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPriceNeedsTheReminderBeforeCodeAndAuthButPriceZeroDoesNot() throws Exception {
        signIn(1);
        // R1002 has a price of 0, so the finish and auth buttons open their screens with no
        // reminder.
        BarActivity free = open("R1002");
        free.findViewById(R.id.finish_btn).performClick();
        idle();
        assertEquals(CodeActivity.class.getName(), shadowOf(free).getNextStartedActivityForResult().intent.getComponent().getClassName());
        free.findViewById(R.id.auth_btn).performClick();
        idle();
        // No dialog has appeared at all before AuthActivity starts.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent auth = shadowOf(free).getNextStartedActivityForResult().intent;
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("R1002", auth.getStringExtra("id"));

        BarActivity paid = open("R1001");
        String[] next = {CodeActivity.class.getName(), AuthActivity.class.getName()};
        int[] buttons = {R.id.finish_btn, R.id.auth_btn};
        for (int k = 0; k < 2; k++) {
            paid.findViewById(buttons[k]).performClick();
            idle();
            // peek does not consume, so this proves nothing started before the reminder was
            // confirmed.
            assertNull(shadowOf(paid).peekNextStartedActivityForResult());
            AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
            // The reminder names the price, here 250000.
            assertTrue(shadowOf(reminder).getMessage().toString().contains("250000"));
            reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent i = shadowOf(paid).getNextStartedActivityForResult().intent;
            assertEquals(next[k], i.getComponent().getClassName());
            assertEquals("R1001", i.getStringExtra("id"));
            // Only the CodeActivity intent (k == 0) is checked for name, price, service and
            // payment.
            if (k == 0) {
                assertEquals(server.bar("R1001").getString("customer_name"), i.getStringExtra("name"));
                assertEquals("250000", i.getStringExtra("price"));
                assertEquals(server.bar("R1001").getString("service"), i.getStringExtra("service"));
                assertEquals(server.bar("R1001").getString("payment"), i.getStringExtra("payment"));
            }
        }
    }

    @Test
    public void anOkFromLocationCancelOrAuthDropsTrackingAndFinishesOk() throws Exception {
        signIn(1);
        PrefManager pm = new PrefManager(context());
        String[] next = {LocchngActivity.class.getName(), CancelActivity.class.getName(), AuthActivity.class.getName()};
        int[] buttons = {R.id.mapnav2, R.id.cancel_btn, R.id.auth_btn};
        for (int k = 0; k < buttons.length; k++) {
            // Both refs are added again each round, because the previous round's OK result removed
            // R1002.
            pm.addToBarList("R1001");
            pm.addToBarList("R1002");
            // R1002 has a price of 0, so auth_btn starts AuthActivity with no reminder step.
            BarActivity a = open("R1002");
            a.findViewById(buttons[k]).performClick();
            idle();
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(next[k], started.intent.getComponent().getClassName());
            assertEquals("R1002", started.intent.getStringExtra("id"));

            // A cancelled result leaves the screen open and R1002 still tracked.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertFalse(a.isFinishing());
            assertTrue(pm.getBarList().contains("R1002"));

            // An OK result finishes the screen with RESULT_OK and removes only this bar's ref,
            // leaving just R1001.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(Collections.singleton("R1001"), pm.getBarList());
        }
    }
}
