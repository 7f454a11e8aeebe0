/*
 * Scales an image to fit inside its parent, then enlarges it by 7% and centres it, cropping
 * whatever overflows.
 */
package one.cricket.app;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class ZoomCropScale implements ScalingUtils.ScaleType {
    public ZoomCropScale() {
    }

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
        float widthRatio = parentRect.width() / (float) childWidth;
        float heightRatio = parentRect.height() / (float) childHeight;
        float zoomRatio = 1.07f;
        float scale = Math.min(widthRatio, heightRatio) * zoomRatio;
        float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
        float dy = parentRect.top + (parentRect.height() - childHeight * scale)* 0.5f;
        outTransform.setScale(scale, scale);
        // Example: a 1000x500 parent and a 500x500 child give scale 1.07 and a 535x535 image; dx
        // 232.5 rounds to 233 and dy -17.5 truncates to -17.
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        return outTransform;
    }
}
