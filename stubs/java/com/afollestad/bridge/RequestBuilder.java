// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Collects the body and options of one request, then sends it with request(Callback).
 */
public final class RequestBuilder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String JSON = "application/json";

    private final String method;
    private final String url;
    private byte[] body;
    private String contentType;
    private boolean throwIfNotSuccess;

    RequestBuilder(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Sends the form as multipart/form-data. */
    public RequestBuilder body(MultipartForm form) {
        this.body = form.toBytes();
        this.contentType = form.contentType();
        return this;
    }

    /** Sends the text as a JSON body. */
    public RequestBuilder body(String json) {
        this.body = json == null ? null : json.getBytes(UTF_8);
        this.contentType = JSON;
        return this;
    }

    /** Sends the object as a JSON body. */
    public RequestBuilder body(JSONObject json) {
        return body(json == null ? null : json.toString());
    }

    /** A status outside 200..299 then reaches the callback as a BridgeException. */
    public RequestBuilder throwIfNotSuccess() {
        this.throwIfNotSuccess = true;
        return this;
    }

    /** Starts the exchange in the background; the callback runs on the main looper. */
    public Request request(Callback callback) {
        Request request = new Request(method, url, body, contentType, throwIfNotSuccess);
        request.start(callback);
        return request;
    }
}
