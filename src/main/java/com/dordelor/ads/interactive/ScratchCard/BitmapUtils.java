/*
 * Measures how much of a bitmap is cleared as the share of its raw pixel bytes that are zero; a
 * null bitmap gives 0.
 */
package com.dordelor.ads.interactive.ScratchCard;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {
    public static float getTransparentFraction(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        int numberOfTransparentPixels = 0;


        for (byte b : array) {
            if (b == (byte) 0)
                numberOfTransparentPixels++;
        }

        int totalBytes = array.length;
        // The fraction is over bytes, not pixels: 40 zero bytes out of 400 gives 0.1.
        return (float) numberOfTransparentPixels / (float) totalBytes;
    }
}
