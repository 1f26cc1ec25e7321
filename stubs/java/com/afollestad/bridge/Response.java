// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Status and body of a finished exchange.
 */
public final class Response {

    private final int code;
    private final String contentType;
    private final byte[] body;

    Response(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    public int code() {
        return code;
    }

    boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /** The body decoded with the charset of the Content-Type header, UTF-8 if none. */
    public String asString() {
        return new String(body, charset());
    }

    /** The body parsed as a JSON object; throws if it is not one. */
    public JSONObject asJsonObject() throws BridgeException {
        String text = asString();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new BridgeException(BridgeException.REASON_RESPONSE_UNPARSEABLE,
                    "Response is not a JSON object: " + text, e);
        }
    }

    private Charset charset() {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    String name = p.substring("charset=".length()).replace("\"", "").trim();
                    try {
                        return Charset.forName(name);
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
