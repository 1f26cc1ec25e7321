/*
 * Tests the picture-attaching screens CancelActivity and AuthActivity end to end against the test
 * server. Each test signs in as driver 1 and opens a screen for one bar. It may pick a reason and
 * answer the system picker with PNG files written to the cache directory. It then types a note,
 * taps send, and inspects both the multipart request the server recorded and the bar's stored
 * record. The checks cover the shrink limit (width 300 for cancel, 500 for auth), the JPEG
 * re-encoding of shrunk pictures, and that one screen's picked pictures never reach the next bar's
 * request.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import courier.CourierServer.Received;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** CancelActivity (J9) and AuthActivity (J10): the same screen with other reasons, width and path. */
// Real decode/scale/JPEG; NATIVE mode would need --add-opens java.base/java.io, which the pom lacks.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CancelActivityTest extends ServerTest {

    /**
     * Clears all four lists of both screens, since any test may open either screen and each badge
     * count assumes an empty selection at the start.
     */
    @Before
    public void clearSelection() {
        // The picked pictures are kept in static lists that outlive one screen.
        CancelActivity.mediaResults.clear();
        CancelActivity.extraResults.clear();
        AuthActivity.mediaResults.clear();
        AuthActivity.extraResults.clear();
    }

    /**
     * The bar's ref goes in the "id" extra, and setup() drives the screen through create, start
     * and resume so its buttons are live.
     */
    private <T extends AppCompatActivity> T open(Class<T> screen, String bar) throws Exception {
        signIn(1);
        return Robolectric.buildActivity(screen, new Intent(context(), screen).putExtra("id", bar)).setup().get();
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG, so only its dimensions matter to
     * the shrink checks.
     */
    private File png(String name, int w, int h) throws Exception {
        File f = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the attachment button and answers the system picker with the files. */
    private void pick(Activity a, File... files) {
        a.findViewById(R.id.attachment).performClick();
        idle();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The first file is sent both as the result's data Uri and as the clip's first item, and
        // the clip then carries every file in order, so a screen reading either form finds the
        // whole selection.
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int k = 1; k < files.length; k++) clip.addItem(new ClipData.Item(Uri.fromFile(files[k])));
        data.setClipData(clip);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // Lets the screen finish handling the result before the caller reads the badge.
        idle();
    }

    private Received send(final Activity a, String note, String path) throws Exception {
        ((EditText) a.findViewById(R.id.input)).setText(note);
        a.findViewById(R.id.send).performClick();
        // Sending runs off the main thread, so the test waits for finish() and only then reads the
        // result code and the first request recorded at the path.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return server.received(path).get(0);
    }

    private static Bitmap upload(Received r, int k) {
        byte[] jpeg = r.files.get("FileUpload[]").get(k);
        // A JPEG starts with the bytes FF D8, so a second byte of 0xD8 shows the part was
        // re-encoded rather than sent as the original PNG.
        assertEquals(0xd8, jpeg[1] & 0xff); // JPEG
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void cancelSendsTheReasonNoteAndAShrunkPicture() throws Exception {
        CancelActivity a = open(CancelActivity.class, "R1001");
        a.findViewById(R.id.rb3).performClick();
        pick(a, png("door.png", 800, 600));
        assertEquals("1", a.badge.getText().toString());

        Received r = send(a, "زنگ زدم", "/apiv2/cancelBar");
        assertEquals("1", r.field("driver_id"));
        Bitmap sent = upload(r, 0);
        // 800x600 is over the 300 limit; the factor is 300/800 = 0.375, so the height becomes 600
        // × 0.375 = 225 and the aspect ratio is kept.
        assertEquals(300, sent.getWidth());
        assertEquals(225, sent.getHeight());
        JSONObject bar = server.bar("R1001");
        assertEquals("7", bar.getString("status"));
        // The server must receive the chosen button's tag, not its label text.
        String reason = a.findViewById(R.id.rb3).getTag().toString();
        assertEquals(reason, bar.getJSONObject("cancel").getString("reason"));
        assertEquals("زنگ زدم", bar.getJSONObject("cancel").getString("toz"));
        assertEquals(1, bar.getJSONObject("cancel").getJSONArray("files").length());
    }

    @Test
    public void authSendsTheReasonNoteAndAShrunkPicture() throws Exception {
        AuthActivity a = open(AuthActivity.class, "R1002");
        a.findViewById(R.id.rb2).performClick();
        pick(a, png("id.png", 1000, 400));
        assertEquals("1", a.badge.getText().toString());

        Received r = send(a, "برادر مشتری", "/apiv2/authBar");
        Bitmap sent = upload(r, 0);
        // The auth limit is 500, so 1000x400 scales by 0.5 to 500x200.
        assertEquals(500, sent.getWidth());
        assertEquals(200, sent.getHeight());
        JSONObject bar = server.bar("R1002");
        // Auth stores its data under "identity" with status 6, where cancel used "cancel" with
        // status 7.
        assertEquals("6", bar.getString("status"));
        assertEquals(a.findViewById(R.id.rb2).getTag().toString(), bar.getJSONObject("identity").getString("reason"));
        assertEquals("برادر مشتری", bar.getJSONObject("identity").getString("toz"));
    }

    @Test
    public void theNextBarsCancelSendsNoneOfTheLastBarsPictures() throws Exception {
        CancelActivity first = open(CancelActivity.class, "R1001");
        pick(first, png("door.png", 800, 600));
        send(first, "", "/apiv2/cancelBar");

        // The static lists still held the first bar's picture, so a badge of 0 and no upload here
        // show the selection was not carried over.
        CancelActivity next = open(CancelActivity.class, "R1003");
        assertEquals("0", next.badge.getText().toString());
        next.findViewById(R.id.send).performClick();
        await(next::isFinishing);

        Received r = server.received("/apiv2/cancelBar").get(1);
        assertEquals("R1003", r.field("bar_id"));
        // The request has no FileUpload[] part at all, not an empty one.
        assertNull(r.files.get("FileUpload[]"));
        assertEquals(0, server.bar("R1003").getJSONObject("cancel").getJSONArray("files").length());
    }

    @Test
    public void onlyPicturesWiderThanTheLimitAreShrunk() throws Exception {
        String[] paths = {"/apiv2/cancelBar", "/apiv2/authBar"};
        int[] limits = {300, 500};
        List<Class<? extends AppCompatActivity>> screens = Arrays.asList(CancelActivity.class, AuthActivity.class);
        // Index k pairs each screen with its path and width limit: 0 is cancel and 300, 1 is auth
        // and 500.
        for (int k = 0; k < 2; k++) {
            int w = limits[k];
            Activity a = open(screens.get(k), "R100" + (k + 1));
            // One pixel over the limit in each direction: (w+1)x(w+1) scales by w/(w+1) to exactly
            // w x w.
            File wide = png("wide" + w + ".png", w + 1, w + 1);
            // A width equal to the limit must not be shrunk.
            File fits = png("fits" + w + ".png", w, 40);
            byte[] original = Files.readAllBytes(fits.toPath());
            pick(a, wide, fits);

            Received r = send(a, "", paths[k]);
            // Parts are looked up by file name, so the test does not depend on the upload order.
            List<String> names = r.fileNames.get("FileUpload[]");
            assertEquals(2, names.size());
            Bitmap shrunk = upload(r, names.indexOf(wide.getName()));
            assertEquals(w, shrunk.getWidth());
            assertEquals(w, shrunk.getHeight());
            // The fitting picture arrives byte for byte as the PNG on disk, so it was not
            // re-encoded either.
            assertArrayEquals(original, r.files.get("FileUpload[]").get(names.indexOf(fits.getName())));
        }
    }
}
