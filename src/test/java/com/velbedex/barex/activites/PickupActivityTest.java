/*
 * Tests PickupActivity, which it opens with the extras the pickups tab's button sends. It checks
 * how the screen displays them, the tracking toggle kept in PrefManager's bar list, and the three
 * call buttons. Sending a typed list must post the codes to /apiv2/recivebar, and one unknown code
 * must reject the whole list. Each of the sign, cancel and auth screens must open for result with
 * the bar id, and an OK answer must finish the pickup and untrack the bar.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.libs.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickupActivityTest extends ServerTest {

    /** Opens the screen with the extras the pickups tab's button sends. */
    private PickupActivity open() throws Exception {
        signIn(1);
        // Every extra gets a distinct digit, so each displayed text or dialled number shows which
        // extra fed it: phone 3, cell 4, addr 5.
        Intent i = new Intent(context(), PickupActivity.class).putExtra("id", "1").putExtra("name", "2")
                .putExtra("phone", "3").putExtra("cell", "4").putExtra("addr", "5").putExtra("loc", "6");
        return Robolectric.buildActivity(PickupActivity.class, i).setup().get();
    }

    private PickupActivity sendList(String list) throws Exception {
        PickupActivity a = open();
        ((EditText) a.findViewById(R.id.Listebarha)).setText(list);
        a.findViewById(R.id.datasend_btn).performClick();
        return a;
    }

    @Test
    public void theTypedListIsReceived() throws Exception {
        final PickupActivity a = sendList("R2001\nR2002");
        await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The typed lines are joined with semicolons into one "data" field: "R2001\nR2002" becomes
        // "R2001;R2002".
        assertEquals("R2001;R2002", server.received("/apiv2/recivebar").get(0).field("data"));
        assertEquals("6", server.bar("R2001").getString("status"));
        assertEquals("6", server.bar("R2002").getString("status"));
        // R2003 was not in the list, so it keeps status 5.
        assertEquals("5", server.bar("R2003").getString("status"));
    }

    @Test
    public void anUnknownCodeToastsTheServersMsg() throws Exception {
        PickupActivity a = sendList("R2001\nR9999");
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("مرسوله R9999 در لیست جمع‌آوری شما نیست", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // R2001 is valid yet stays at 5, so one unknown code makes the server reject the whole
        // list.
        assertEquals("5", server.bar("R2001").getString("status"));
    }

    @Test
    public void showsTheDetailsTogglesTrackingAndCalls() throws Exception {
        PickupActivity a = open();
        assertEquals("1", ((TextView) a.findViewById(R.id.bar_id)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("5", ((TextView) a.findViewById(R.id.customer_address)).getText().toString());

        Button track = a.findViewById(R.id.tracking_btn);
        PrefManager pm = new PrefManager(context());
        assertEquals("شروع رهگیری", track.getText().toString());
        // Each tap flips both the label and the membership of id "1" in the tracked list; after
        // two taps the list is empty again.
        track.performClick();
        assertEquals("توقف رهگیری", track.getText().toString());
        assertTrue(pm.getBarList().contains("1"));
        track.performClick();
        assertEquals("شروع رهگیری", track.getText().toString());
        assertTrue(pm.getBarList().isEmpty());

        int[] buttons = {R.id.support_btn, R.id.mobile_btn, R.id.phone_btn};
        // The support number is fixed, while the mobile button dials the "cell" extra (4) and the
        // phone button dials the "phone" extra (3).
        String[] numbers = {"tel:02100000000", "tel:4", "tel:3"};
        for (int k = 0; k < 3; k++) {
            a.findViewById(buttons[k]).performClick();
            Intent call = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(numbers[k], call.getDataString());
        }
    }

    @Test
    public void signCancelAndAuthOpenWithTheIdAndAnOkEndsThePickup() throws Exception {
        Class<?>[] next = {SignActivity.class, CancelActivity.class, AuthActivity.class};
        int[] buttons = {R.id.finish_btn, R.id.cancel_btn, R.id.auth_btn};
        PrefManager pm = new PrefManager(context());
        for (int k = 0; k < 3; k++) {
            // Each round needs a fresh screen because the previous one finished on its OK result.
            PickupActivity a = open();
            // The bar is tracked before the click, so the empty list afterwards proves the OK
            // handler removed it.
            pm.addToBarList("1");
            a.findViewById(buttons[k]).performClick();
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(next[k].getName(), started.intent.getComponent().getClassName());
            assertEquals("1", started.intent.getStringExtra("id"));

            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(pm.getBarList().isEmpty());
        }
    }
}
