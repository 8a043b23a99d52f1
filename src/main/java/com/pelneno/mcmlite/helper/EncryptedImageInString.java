package com.pelneno.mcmlite.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class EncryptedImageInString {

    /**
     * Decodes an image held as Base64 text. Returns null when the text is not Base64 or not an
     * image.
     */
    public static Bitmap base64StringToBitmap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
