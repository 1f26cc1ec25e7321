/*
 * Opens the settings form through MainActivity.showSetting and checks its rows, the profile card
 * and the avatar path. The avatar tests cover the served picture, the saved fallback, choosing,
 * cropping, saving and uploading a new one, and a cancelled crop. openSettings fills the main and
 * rv fields, and holder, row and avatarShown build and bind rows from rv's adapter on demand. The
 * picture tests play the system screens themselves: they answer the pick and crop requests the
 * activity started, and for the crop they write the cropped PNG to the output Uri the request
 * named.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.ServerTest;
import com.velbedex.barex.libs.PictUtil;

import courier.CourierServer;

import me.ixnevia.formmaster.viewholder.BaseViewHolder;
import me.ixnevia.formmaster.viewholder.FormElementHeader;
import me.ixnevia.formmaster.viewholder.FormElementLinkViewHolder;
import me.ixnevia.formmaster.viewholder.FormElementNav;
import me.ixnevia.formmaster.viewholder.FormElementProfileViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends ServerTest {

    private MainActivity main;
    private RecyclerView rv;

    /** MainActivity.showSetting() for the driver, once the avatar load has added the profile card. */
    private void openSettings(int driverId) throws Exception {
        signIn(driverId);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult(); // MainActivity's permission request
        main.showSetting();
        idle();
        rv = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("web").getView()
                .findViewById(R.id.recyclerView);
        // 11 rows (link, headers, nav rows); the profile card joins when the avatar load ends.
        // Picasso hands a finished load on after a 200 ms delay of the paused clock, so it moves.
        await(() -> {
            // Advancing 10 ms per check reaches the 200 ms delay within about 20 checks without
            // jumping far past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return rv.getAdapter().getItemCount() == 12;
        });
    }

    /**
     * Creates a fresh holder of row i's view type and binds row i into it, so any row can be read
     * whether or not it is on screen.
     */
    private BaseViewHolder holder(int i) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        BaseViewHolder h = (BaseViewHolder) adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(h, i);
        return h;
    }

    /** The first row of this type. */
    private BaseViewHolder row(int type) {
        // The loop has no upper bound, so the caller must ask only for a type the form contains,
        // such as 13 for the profile card or 14 for the picture link.
        for (int i = 0; ; i++) {
            if (rv.getAdapter().getItemViewType(i) == type) return holder(i);
        }
    }

    private Bitmap avatarShown() {
        // Reads the bitmap now bound into the profile card's avatar image; the cast expects a
        // BitmapDrawable to have been set there.
        return ((BitmapDrawable) ((FormElementProfileViewHolder) row(13)).avatar.getDrawable()).getBitmap();
    }

    private static Bitmap bitmap(int w, int h, int color) {
        // Every pixel of the w by h bitmap is set to color, so any getPixel call on it returns
        // that colour.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private File png(String name, Bitmap b) throws Exception {
        File f = new File(context().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality value of 100 has no effect and each pixel survives the
        // round trip through the file.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void theProfileCardShowsTheServedAvatar() throws Exception {
        openSettings(1);
        FormElementProfileViewHolder card = (FormElementProfileViewHolder) row(13);
        assertEquals(server.driver(1).getString("name"), card.username.getText().toString());
        assertEquals("bx1", card.userdesc.getText().toString());
        // The reference bitmap is decoded from the courier avatar1.png resource, and comparing its
        // width and one pixel tells it apart from any other picture.
        Bitmap served = BitmapFactory.decodeStream(CourierServer.class.getResourceAsStream("/courier/avatar1.png"));
        Bitmap shown = avatarShown();
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getPixel(5, 5), shown.getPixel(5, 5));
    }

    @Test
    public void aFailedAvatarFallsBackToTheSavedPicture() throws Exception {
        // The blue 20x20 picture is saved before the form opens, so it is already in place when
        // the avatar load fails.
        PictUtil.saveToFile("avatar", bitmap(20, 20, Color.BLUE));
        openSettings(2); // driver 2's avatar is "null": the default URL is not served
        // Type 13 at position 0 shows that the profile card is still added, and placed first, when
        // the load fails.
        assertEquals(13, rv.getAdapter().getItemViewType(0)); // the profile card heads the form
        Bitmap shown = avatarShown();
        assertEquals(20, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(3, 3));
    }

    @Test
    public void aChosenPictureIsCroppedScaledSavedShownAndUploaded() throws Exception {
        openSettings(2);
        ((FormElementLinkViewHolder) row(14)).mTextViewTitle.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Only the low 16 bits of the request code are compared, because a request started through
        // a fragment can carry extra bits above them.
        assertEquals(9162, pick.requestCode & 0xffff);

        Uri picked = Uri.fromFile(png("picked.png", bitmap(200, 150, Color.GREEN)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode & 0xffff);
        assertEquals(picked, crop.intent.getData());

        // the crop screen writes its square to the output it was given
        Uri output = crop.intent.getParcelableExtra("output");
        // The red 150x150 square differs in colour and size from the green 200x150 pick, so the
        // checks below can tell that the cropped file was the one used.
        File cropped = png("crop.png", bitmap(150, 150, Color.RED));
        assertTrue(cropped.renameTo(new File(output.getPath())));
        // The crop result repeats the output Uri in its extras along with RESULT_OK.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", output));

        // The 150-pixel crop is scaled down to 64 pixels both in the saved file and in the shown
        // card.
        assertEquals(64, PictUtil.loadFromFile("avatar").getWidth());
        Bitmap shown = avatarShown();
        assertEquals(64, shown.getWidth());
        assertEquals(64, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(10, 10));

        // The server may record the upload later than the screen updates, so the test waits for
        // the request before reading it.
        await(() -> !server.received("/api/avatar").isEmpty());
        CourierServer.Received up = server.received("/api/avatar").get(0);
        assertEquals("2", up.field("driver_id"));
        List<byte[]> files = up.files.get("avatar");
        // The uploaded file decodes to the same 64-pixel width as the saved avatar.
        assertEquals(64, BitmapFactory.decodeByteArray(files.get(0), 0, files.get(0).length).getWidth());
        // After the upload, the served driver 2 record points its avatar at AVATAR_BASE followed
        // by the driver id and ".png".
        assertEquals(CourierServer.AVATAR_BASE + "2.png", server.driver(2).getString("avatar"));
    }

    @Test
    public void aCancelledCropKeepsTheSavedAvatar() throws Exception {
        PictUtil.saveToFile("avatar", bitmap(20, 20, Color.BLUE));
        openSettings(2);
        ((FormElementLinkViewHolder) row(14)).mTextViewTitle.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Uri picked = Uri.fromFile(png("picked.png", bitmap(200, 150, Color.GREEN)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();

        // A cancelled crop comes back with no data intent, hence the null.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Color.BLUE, PictUtil.loadFromFile("avatar").getPixel(3, 3));
        assertEquals(Color.BLUE, avatarShown().getPixel(3, 3));
        // With no new picture, no upload request may reach the server.
        assertTrue(server.received("/api/avatar").isEmpty());
    }

    @Test
    public void eachFormRowGetsTheHolderOfItsType() throws Exception {
        openSettings(1);
        Map<Integer, Class<?>> holders = new HashMap<>();
        holders.put(12, FormElementNav.class);
        holders.put(13, FormElementProfileViewHolder.class);
        holders.put(14, FormElementLinkViewHolder.class);
        Set<Class<?>> seen = new HashSet<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Types 12, 13 and 14 map to their own holders, and every other type the form uses is
            // expected to get a FormElementHeader.
            Class<?> expected = holders.containsKey(rv.getAdapter().getItemViewType(i))
                    ? holders.get(rv.getAdapter().getItemViewType(i)) : FormElementHeader.class;
            BaseViewHolder h = holder(i); // binding casts the row to its own model
            assertEquals(expected, h.getClass());
            seen.add(h.getClass());
        }
        // Four distinct classes seen means each of the four holder kinds occurs at least once in
        // the form.
        assertEquals(4, seen.size());
    }
}
