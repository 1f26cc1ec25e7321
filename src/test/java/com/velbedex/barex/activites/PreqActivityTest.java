/*
 * Tests PreqActivity, which it opens with the fields of a server pickup row passed as extras. For
 * P501 it checks the displayed quantity, client, address and comment lines, and that the finish
 * button toasts a confirmation and marks the row "done" for driver 1. For P502 the cancel button
 * marks the row "failed", the map button starts a geo intent, and the auth button opens
 * AuthActivity for result.
 */
package com.velbedex.barex.activites;

import android.content.Intent;
import android.widget.TextView;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PreqActivityTest extends ServerTest {

    /** Opens the request with the extras a pickup card sends for that server row. */
    private PreqActivity open(String pid) throws Exception {
        signIn(1);
        JSONObject p = server.pickup(pid);
        // The "id" extra carries the row's "user" field, not the pickup id, which travels
        // separately as "pid".
        Intent i = new Intent(context(), PreqActivity.class).putExtra("id", p.getString("user"))
                .putExtra("pid", pid).putExtra("comment", p.getString("comment")).putExtra("qty", p.getString("qty"))
                .putExtra("addr", p.getString("wh_addr")).putExtra("lat", p.getString("lat"))
                .putExtra("lang", p.getString("lang"));
        return Robolectric.buildActivity(PreqActivity.class, i).setup().get();
    }

    private static String text(PreqActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRequestAndDoneMarksItDone() throws Exception {
        PreqActivity a = open("P501");
        JSONObject p = server.pickup("P501");
        // The quantity 12 sits inside fixed text with a double space before it and a trailing
        // space after "عدد", and all of it must match exactly.
        assertEquals("تعداد :  12 عدد ", text(a, R.id.bar_id));
        assertEquals(p.getString("user"), text(a, R.id.karfarma));
        assertEquals(p.getString("wh_addr"), text(a, R.id.customer_address));
        assertEquals("توضیحات: " + p.getString("comment"), text(a, R.id.zibal));

        a.findViewById(R.id.finish_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("جمع‌آوری ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals("done", server.pickup("P501").getString("status"));
        assertEquals("1", server.received("/apiv2/Pickupdone").get(0).field("driver_id"));
    }

    @Test
    public void failMarksItFailedMapOpensGeoAndAuthOpensAuth() throws Exception {
        PreqActivity a = open("P502");
        a.findViewById(R.id.cancel_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("failed", server.pickup("P502").getString("status"));

        a.findViewById(R.id.mapnav).performClick();
        // The coordinates are formatted to six decimals, so a stored 35.715 appears as
        // "35.715000".
        assertEquals("geo:35.715000,51.435000", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.auth_btn).performClick();
        assertEquals(AuthActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
