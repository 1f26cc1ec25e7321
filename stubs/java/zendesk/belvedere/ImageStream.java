// Stand-in for the Belvedere image picker (zendesk.belvedere), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package zendesk.belvedere;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Headless fragment that starts the system image picker and reports the result to its listeners.
 */
public class ImageStream extends Fragment {

    /** Request code of the picker, as started from this fragment. */
    static final int PICK_REQUEST_CODE = 0x4245;

    private static final String STATE_VISIBLE = "belvedere_visible";

    public interface Listener {
        void onDismissed();

        void onVisible();

        void onMediaSelected(List<MediaResult> mediaResults);

        /**
         * This stub never calls this, since it gives no way to deselect an item, unlike
         * Belvedere's popup, which reports deselected items here.
         */
        void onMediaDeselected(List<MediaResult> mediaResults);
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private boolean visible;
    private BelvedereUi.ImageStreamBuilder options;

    public ImageStream() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            visible = savedInstanceState.getBoolean(STATE_VISIBLE, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_VISIBLE, visible);
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** True from showPopup until the picker has returned. */
    public boolean isAttachmentsPopupVisible() {
        return visible;
    }

    /**
     * Starts the system ACTION_GET_CONTENT image picker directly, where Belvedere's ImageStream
     * shows its own popup of images over the keyboard; the options are kept in a field, but
     * nothing in this stub reads them.
     */
    void show(BelvedereUi.ImageStreamBuilder options) {
        this.options = options;
        visible = true;
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onVisible();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, PICK_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            List<MediaResult> picked = collect(data);
            if (!picked.isEmpty()) {
                // Still marked visible here, so listeners do not reopen the picker.
                for (Listener l : new ArrayList<Listener>(listeners)) {
                    l.onMediaSelected(new ArrayList<MediaResult>(picked));
                }
            }
        }
        dismiss();
    }

    private void dismiss() {
        visible = false;
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onDismissed();
        }
    }

    private static List<MediaResult> collect(Intent data) {
        Set<Uri> uris = new LinkedHashSet<Uri>();
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        List<MediaResult> results = new ArrayList<MediaResult>();
        for (Uri uri : uris) {
            results.add(new MediaResult(uri));
        }
        return results;
    }
}
