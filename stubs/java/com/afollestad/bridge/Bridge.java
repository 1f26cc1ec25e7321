// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

/**
 * Entry point: starts a GET or POST request to the given URL.
 */
public final class Bridge {

    private Bridge() {
    }

    public static RequestBuilder get(String url) {
        return new RequestBuilder("GET", url);
    }

    public static RequestBuilder post(String url) {
        return new RequestBuilder("POST", url);
    }
}
