/*
 * Tests SignActivity for bar R2001 by simulating a drawn signature and a rating choice. A complete
 * submission must finish with RESULT_OK after /apiv2/registerBar receives a non-empty "sign.jpg"
 * upload, and the server then shows status 6 and the chosen rate. If the server is down, the
 * screen must toast an error and stay open. A cleared signature or a missing rating must be
 * refused locally with its own toast, and nothing is sent.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import courier.CourierServer.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignActivityTest extends ServerTest {

    private SignActivity open() throws Exception {
        signIn(1);
        Intent i = new Intent(context(), SignActivity.class).putExtra("id", "R2001");
        return Robolectric.buildActivity(SignActivity.class, i).setup().get();
    }

    /**
     * A DOWN at (10,10) followed 50 ms later by a MOVE to (120,60) draws one stroke; no UP event
     * is sent.
     */
    private static void sign(Activity a) {
        long t = SystemClock.uptimeMillis();
        a.findViewById(R.id.signature_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.findViewById(R.id.signature_view).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
    }

    /**
     * Taps the option at this child index; in the first test, index 3 reaches the server as rate
     * "3".
     */
    private static void rate(Activity a, int position) {
        ((ViewGroup) a.findViewById(R.id.sign_rate_options)).getChildAt(position).performClick();
    }

    /**
     * One idle suffices because the checks refuse the submission before any request is made, which
     * the empty registerBar list also proves.
     */
    private void submitIsRefused(Activity a, String toast) {
        a.findViewById(R.id.sign_submit).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(server.received("/apiv2/registerBar").isEmpty());
    }

    @Test
    public void aSignatureAndARatingRegisterTheBar() throws Exception {
        final SignActivity a = open();
        sign(a);
        rate(a, 3);
        a.findViewById(R.id.sign_submit).performClick();
        await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Received r = server.received("/apiv2/registerBar").get(0);
        assertEquals("sign.jpg", r.fileNames.get("FileUpload").get(0));
        assertTrue(r.files.get("FileUpload").get(0).length > 0);
        JSONObject bar = server.bar("R2001");
        assertEquals("6", bar.getString("status"));
        assertEquals("3", bar.getString("rate"));
    }

    @Test
    public void aFailedRegistrationSaysSoAndKeepsTheScreen() throws Exception {
        SignActivity a = open();
        sign(a);
        rate(a, 3);
        // The server is stopped only after the screen is open, so the failure comes from the
        // registration request itself.
        server.stop();
        a.findViewById(R.id.sign_submit).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anEmptySignatureOrNoRatingIsRefused() throws Exception {
        SignActivity cleared = open();
        // Rating first, then signing and clearing, leaves the signature as the only missing input.
        rate(cleared, 2);
        sign(cleared);
        cleared.findViewById(R.id.sign_clear).performClick();
        submitIsRefused(cleared, "لطفا امضای خود را وارد کنید");

        SignActivity unrated = open();
        sign(unrated);
        submitIsRefused(unrated, "لطفا رفتار راکب را ارزیابی کنید");
    }
}
