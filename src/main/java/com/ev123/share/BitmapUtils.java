package com.ev123.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The bitmap as JPEG bytes, null for no bitmap; recycles it when asked.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        if (null == bitmap) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
