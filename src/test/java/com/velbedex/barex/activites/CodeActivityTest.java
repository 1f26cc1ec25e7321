/*
 * Tests the delivery-code screen for bar R1001. It opens the screen with the extras BarActivity
 * sends, types a code and submits it. A right code must show the bar's details, finish with
 * RESULT_OK, send the code as "pod" and move the server record to status 6. A wrong code must
 * toast the server's message and leave both the screen and the status (4) as they were.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CodeActivityTest extends ServerTest {

    /** Opens the code screen with the extras BarActivity's finish button sends, and submits a code. */
    private CodeActivity submit(String code) throws Exception {
        signIn(1);
        JSONObject b = server.bar("R1001");
        // The extras are copied from the server's own record, so the displayed texts can be
        // compared against those same values.
        Intent i = new Intent(context(), CodeActivity.class).putExtra("id", "R1001")
                .putExtra("name", b.getString("customer_name")).putExtra("service", b.getString("service"))
                .putExtra("payment", b.getString("payment")).putExtra("price", b.getString("price"));
        CodeActivity a = Robolectric.buildActivity(CodeActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.Podcode)).setText(code);
        a.findViewById(R.id.sign_submit).performClick();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theRightCodeDeliversTheBar() throws Exception {
        final CodeActivity a = submit("4821");
        JSONObject b = server.bar("R1001");
        assertEquals(b.getString("customer_name"), text(a, R.id.CRtext));
        assertEquals(b.getString("service"), text(a, R.id.CStext));
        assertEquals(b.getString("payment"), text(a, R.id.CPtext));
        // Only the leading amount is pinned, so any text shown after the number is left unchecked.
        assertTrue(text(a, R.id.CAtext).startsWith("250000"));
        await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("6", server.bar("R1001").getString("status"));
        assertEquals("4821", server.received("/apiv2/checkPod").get(0).field("pod"));
    }

    @Test
    public void aWrongCodeToastsTheServersMsgAndStays() throws Exception {
        CodeActivity a = submit("0000");
        // The toast appears only after the server answers, so the test waits for it instead of
        // idling once.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("کد تحویل اشتباه است", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("4", server.bar("R1001").getString("status"));
    }
}
