/*
 * A Fresco postprocessor that turns a bitmap grey in place. process copies all pixels into an int
 * array, passes each through toGreyscale and writes the array back; toGreyscale keeps alpha and
 * puts one luminance value in the red, green and blue channels.
 */
package one.cricket.app.utils;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class FastGreyScalePostprocessor extends BasePostprocessor {
    static int toGreyscale(
        final int pixel) {

        final int alpha = pixel & 0xFF000000;
        final int red = (pixel >> 16) & 0xFF;
        final int green = (pixel >> 8) & 0xFF;
        final int blue = pixel & 0xFF;

        // The weights add up to 1, so lum stays within 0..255; opaque pure red gives 255 × 0.2126
        // = 54.2, truncated to 54, so the result is 0xFF363636.
        final int lum = (int) ((red * 0.2126) + (green * 0.7152) + (blue * 0.0722));

        return alpha | (lum << 16) | lum << 8 | lum;
    }

    @Override
    public void process(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pixel;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Pixels are row-major with stride width, so index y * width + x; visiting by
                // column first gives the same result.
                pixel = y * width + x;
                pixels[pixel] = toGreyscale(pixels[pixel]);
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
