package com.velbedex.barex.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks and crops a picture through android-crop. Its request codes are Crop.REQUEST_PICK (9162)
 * and Crop.REQUEST_CROP (6709), and the results come back to the fragment.
 */
public class ImagePicker {

    public enum ResizeType {FIXED_SIZE}

    public static void pickImage(Fragment fragment) {
        Crop.pickImage(fragment.getContext(), fragment);
    }

    /**
     * Crops the picked picture to a square, written to the app's cache.
     */
    public static void beginCrop(Fragment fragment, int resultCode, Intent result) {
        Uri destination = Uri.fromFile(new File(fragment.getContext().getCacheDir(), "cropped"));
        Crop.of(result.getData(), destination).asSquare().start(fragment.getContext(), fragment);
    }

    /**
     * Returns the cropped picture, scaled to size x size for FIXED_SIZE, or null when the crop was
     * cancelled or failed.
     */
    public static Bitmap getImageCropped(Context context, int resultCode, Intent result, ResizeType type, int size) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(Crop.getOutput(result));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null && type == ResizeType.FIXED_SIZE) {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
            return bitmap;
        } catch (IOException e) {
            Log.e("ImagePicker", "getImageCropped", e);
            return null;
        }
    }
}
