package com.velbedex.barex.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Uploads the driver's new avatar to Config.URL_SAVE_PROFILE, and releases a screen's Volley queue.
 */
public class AppHelper {

    /**
     * Writes the picture to the cache as PNG and posts it with the driver id. A null bitmap sends
     * nothing.
     */
    public void saveProfileAccount(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            File file = new File(context.getCacheDir(), "avatar.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            MultipartForm form = new MultipartForm()
                    .add("driver_id", new PrefManager(context).getDriverId())
                    .add("avatar", file);
            Bridge.post(Config.URL_SAVE_PROFILE)
                    .body(form)
                    .request(new Callback() {
                        @Override
                        public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            if (response != null) {
                                Log.d("AppHelper", "response: " + response.asString());
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("AppHelper", "saveProfileAccount", e);
        }
    }

    /**
     * Cancels every request still in the queue, so none of their answers is delivered, and stops
     * the queue's threads. Screens call it when they are destroyed.
     */
    public static void releaseQueue(RequestQueue queue) {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
        queue.stop();
    }
}
