/*
 * Opens the address-change screen for R1001 with the server's address and checks that the address
 * is shown and that the web view loaded the map page for that bar. Submit must finish the screen
 * with RESULT_OK inside the click itself, since the test asserts this right after the click
 * without waiting.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocchngActivityTest extends ServerTest {

    @Test
    public void showsTheAddressAndMapPageAndSubmitReturnsOk() throws Exception {
        signIn(1);
        String addr = server.bar("R1001").getString("customer_addr");
        Intent i = new Intent(context(), LocchngActivity.class).putExtra("id", "R1001").putExtra("addr", addr);
        LocchngActivity a = Robolectric.buildActivity(LocchngActivity.class, i).setup().get();

        assertEquals(addr, ((TextView) a.findViewById(R.id.textView6)).getText().toString());
        WebView map = a.findViewById(R.id.locWebView);
        // Only the path suffix is compared, so the base URL of the test server does not matter.
        assertTrue(shadowOf(map).getLastLoadedUrl().endsWith("/bars/ViewMapchange/R1001"));

        a.findViewById(R.id.sign_submit).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
