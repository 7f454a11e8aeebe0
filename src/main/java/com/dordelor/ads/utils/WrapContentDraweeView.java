/*
 * A Fresco SimpleDraweeView that adapts its aspect ratio to the images it loads. setImageURI
 * builds a controller that carries a shared listener, the caller context and the uri, and reuses
 * the view's current controller. When an intermediate or final image arrives, the listener calls
 * updateAspectRatio, which sets the ratio to width divided by height. For example, an 800 x 400
 * image gives 2.0, so the view's height can follow from its measured width.
 */
package com.dordelor.ads.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class WrapContentDraweeView extends SimpleDraweeView {
    /**
     * One listener instance is reused for every load, so every image set through setImageURI
     * updates the ratio.
     */
    private final ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            updateAspectRatio(imageInfo);
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            updateAspectRatio(imageInfo);
        }
    };

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // The cast requires the view's builder to be a PipelineDraweeControllerBuilder; any other
        // type throws a ClassCastException here.
        PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) getControllerBuilder();
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) controllerBuilder
                .setControllerListener(controllerListener)
                .setCallerContext(callerContext)
                .setUri(uri);
        AbstractDraweeController controller = builder
                .setOldController(getController())
                .build();
        setController(controller);
    }

    void updateAspectRatio(ImageInfo imageInfo) {
        // Fresco can report a null ImageInfo, in which case the current ratio is kept.
        if (imageInfo != null) {
            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
