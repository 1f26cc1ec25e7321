// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the outcome of a request on the main thread. Exactly one of response and e is
 * non-null.
 */
public abstract class Callback {

    public abstract void response(@NotNull Request request, @Nullable Response response,
                                  @Nullable BridgeException e);
}
