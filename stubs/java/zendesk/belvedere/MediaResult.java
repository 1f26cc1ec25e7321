// Stand-in for the Belvedere image picker (zendesk.belvedere), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package zendesk.belvedere;

import android.net.Uri;

import java.io.File;

/**
 * One picked item: its Uri, and the local file when the Uri is a file: Uri.
 */
public class MediaResult {

    private final File file;
    private final Uri uri;

    MediaResult(Uri uri) {
        this.uri = uri;
        String path = uri.getPath();
        this.file = "file".equals(uri.getScheme()) && path != null ? new File(path) : null;
    }

    /** The local file, or null when the item is not a file: Uri. */
    public File getFile() {
        return file;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaResult && uri.equals(((MediaResult) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return "MediaResult{" + uri + "}";
    }
}
