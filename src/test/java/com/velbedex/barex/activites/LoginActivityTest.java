/*
 * Tests LoginActivity against the test server through one helper that fills both fields and taps
 * submit. A good sign-in must start MainActivity, store driver 1's id and name in PrefManager,
 * mark the driver as logged in, and send the username in the JSON body of /apiv2/auth. An empty
 * username must fail the field's own check before any request is made. A refused password must
 * toast the server's message and leave the driver logged out.
 */
package com.velbedex.barex.activites;

import android.content.Intent;
import android.widget.EditText;

import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.form.EditTextEx;
import com.velbedex.barex.libs.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    /**
     * Returns right after the tap without waiting, so each caller either awaits the asynchronous
     * answer or idles.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_submit).performClick();
        return activity;
    }

    @Test
    public void signInStoresTheProfileAndOpensMain() throws Exception {
        final LoginActivity activity = login("driver1", "pass1234");
        // Sign-in completes on a server reply, so the test polls until a next activity has been
        // started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        PrefManager prefManager = new PrefManager(activity);
        assertEquals(1, prefManager.getDriverId());
        assertEquals(server.driver(1).getString("name"), prefManager.getDriverName());
        assertTrue(prefManager.isLoggedIn());
        assertEquals("driver1", server.received("/apiv2/auth").get(0).json().getString("username"));
    }

    @Test
    public void anEmptyUsernameIsRefusedAndNothingIsSent() {
        LoginActivity activity = login("", "pass1234");
        // A single idle is enough because validation refuses the input before any request would go
        // out.
        idle();

        // The error is reported through the field's hasError flag, not through a toast.
        assertTrue(((EditTextEx) activity.findViewById(R.id.login_username)).hasError);
        assertTrue(server.received("/apiv2/auth").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusalToastsTheServersMessage() throws Exception {
        final LoginActivity activity = login("driver1", "wrong");
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("نام کاربری یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        // Exactly one request shows a refusal is not retried.
        assertEquals(1, server.received("/apiv2/auth").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new PrefManager(activity).isLoggedIn());
    }
}
