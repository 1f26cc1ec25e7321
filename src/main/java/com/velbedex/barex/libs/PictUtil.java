package com.velbedex.barex.libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps named pictures as PNG files in the app's folder on external storage.
 */
public class PictUtil {

    private static File getFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "barex");
        dir.mkdirs();
        return new File(dir, name + ".png");
    }

    /**
     * A null bitmap, as after a cancelled crop, saves nothing.
     */
    public static void saveToFile(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(getFile(name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("PictUtil", "saveToFile: " + name, e);
        }
    }

    /**
     * Returns null when no picture was saved under this name.
     */
    public static Bitmap loadFromFile(String name) {
        File file = getFile(name);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
