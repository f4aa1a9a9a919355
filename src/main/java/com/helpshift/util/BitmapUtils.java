/*
 * Thin wrappers over BitmapFactory. loadBitmap checks the path first, so an icon file that does
 * not exist, for example one not yet downloaded, gives null without a decode attempt.
 */
package com.helpshift.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public final class BitmapUtils {
    /**
     * Null when the path is empty or names no file.
     */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
