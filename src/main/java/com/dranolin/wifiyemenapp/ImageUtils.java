package com.dranolin.wifiyemenapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Conversions between Bitmaps, byte arrays and Base64 text (logos from the server and the local DB).
 */
public class ImageUtils {

    public static Bitmap Base64Decode(String text) {
        return ByteImageToBitmap(Base64.decode(text, Base64.DEFAULT));
    }

    // null stays null
    public static Bitmap ByteImageToBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // null stays null
    public static byte[] BitMapToByte(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
