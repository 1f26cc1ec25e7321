// Stand-in for the Belvedere image picker (zendesk.belvedere), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package zendesk.belvedere;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Installs the headless ImageStream fragment and opens the system image picker from it.
 */
public final class BelvedereUi {

    /** Tag of the ImageStream fragment in the activity's support fragment manager. */
    static final String FRAGMENT_TAG = "belvedere_image_stream";

    private BelvedereUi() {
    }

    /** Returns the activity's ImageStream, adding it first if there is none. */
    public static ImageStream install(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof ImageStream) {
            return (ImageStream) existing;
        }
        ImageStream stream = new ImageStream();
        fm.beginTransaction().add(stream, FRAGMENT_TAG).commitNow();
        return stream;
    }

    public static ImageStreamBuilder imageStream(Context context) {
        return new ImageStreamBuilder();
    }

    /**
     * Options for one popup. The camera, selected and extra items are only kept: the system
     * picker shows none of them.
     */
    public static final class ImageStreamBuilder {

        boolean cameraIntent;
        boolean fullScreenOnly;
        final List<MediaResult> selectedItems = new ArrayList<MediaResult>();
        final List<MediaResult> extraItems = new ArrayList<MediaResult>();

        ImageStreamBuilder() {
        }

        public ImageStreamBuilder withCameraIntent() {
            cameraIntent = true;
            return this;
        }

        public ImageStreamBuilder withSelectedItems(List<MediaResult> items) {
            selectedItems.clear();
            selectedItems.addAll(items);
            return this;
        }

        public ImageStreamBuilder withExtraItems(List<MediaResult> items) {
            extraItems.clear();
            extraItems.addAll(items);
            return this;
        }

        public ImageStreamBuilder withFullScreenOnly(boolean fullScreenOnly) {
            this.fullScreenOnly = fullScreenOnly;
            return this;
        }

        /** Opens the picker from the activity's ImageStream (installing it if needed). */
        public void showPopup(AppCompatActivity activity) {
            install(activity).show(this);
        }
    }
}
