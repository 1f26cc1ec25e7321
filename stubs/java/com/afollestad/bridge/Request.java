// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * One HTTP exchange. It runs on its own background thread and reports to the callback on the
 * main looper.
 */
public final class Request {

    private static final int TIMEOUT_MS = 30000;

    private final String method;
    private final String url;
    private final byte[] body;
    private final String contentType;
    private final boolean throwIfNotSuccess;

    Request(String method, String url, byte[] body, String contentType, boolean throwIfNotSuccess) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.throwIfNotSuccess = throwIfNotSuccess;
    }

    void start(final Callback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                BridgeException error = null;
                try {
                    response = execute();
                    if (throwIfNotSuccess && !response.isSuccess()) {
                        error = new BridgeException(BridgeException.REASON_RESPONSE_UNSUCCESSFUL,
                                method + " " + url + " answered " + response.code() + ": "
                                        + response.asString(), null);
                        response = null;
                    }
                } catch (IOException e) {
                    error = new BridgeException(BridgeException.REASON_REQUEST_FAILED,
                            method + " " + url + " failed: " + e, e);
                } catch (RuntimeException e) {
                    error = new BridgeException(BridgeException.REASON_REQUEST_FAILED,
                            method + " " + url + " failed: " + e, e);
                }
                deliver(callback, response, error);
            }
        }, "Bridge " + method + " " + url);
        thread.setDaemon(true);
        thread.start();
    }

    private void deliver(final Callback callback, final Response response, final BridgeException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.response(Request.this, response, error);
            }
        });
    }

    private Response execute() throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) connection;
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            if (body != null) {
                // With doOutput set, HttpURLConnection sends a GET that has a body as a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = readAll(in);
            return new Response(code, conn.getContentType(), data);
        } finally {
            conn.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
