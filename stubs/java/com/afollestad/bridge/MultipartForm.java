// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A multipart/form-data body. Fields keep their order and a name may repeat.
 */
public final class MultipartForm {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final String boundary;
    private final List<byte[]> parts = new ArrayList<byte[]>();

    public MultipartForm() {
        boundary = "BridgeFormBoundary" + Long.toHexString(new Random().nextLong())
                + Long.toHexString(System.nanoTime());
    }

    /** A plain field; the value is sent as its toString() (an empty string for null). */
    public MultipartForm add(String name, Object value) {
        String text = value == null ? "" : value.toString();
        String head = "Content-Disposition: form-data; name=\"" + quote(name) + "\"" + CRLF + CRLF;
        parts.add(join(head.getBytes(UTF_8), text.getBytes(UTF_8)));
        return this;
    }

    /** A file part named after the file; its content is read now. */
    public MultipartForm add(String name, File file) throws IOException {
        byte[] content = Request.readAll(new FileInputStream(file));
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = "application/octet-stream";
        }
        String head = "Content-Disposition: form-data; name=\"" + quote(name) + "\"; filename=\""
                + quote(file.getName()) + "\"" + CRLF
                + "Content-Type: " + type + CRLF + CRLF;
        parts.add(join(head.getBytes(UTF_8), content));
        return this;
    }

    String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] delimiter = ("--" + boundary + CRLF).getBytes(UTF_8);
        byte[] crlf = CRLF.getBytes(UTF_8);
        for (byte[] part : parts) {
            out.write(delimiter, 0, delimiter.length);
            out.write(part, 0, part.length);
            out.write(crlf, 0, crlf.length);
        }
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes(UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    private static String quote(String s) {
        return s.replace("\r", "%0D").replace("\n", "%0A").replace("\"", "%22");
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
