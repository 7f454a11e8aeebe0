/*
 * Binds to three child views of a given layout: two Fresco drawee views and one plain view used
 * for the background colour. loadImage builds an explicit image request for the player image,
 * while setImageWithPlaceholder first picks one of two placeholder drawables for the ad image and
 * then loads the url into it. Both loaders pass the view's current controller to the builder, so
 * Fresco can reuse it instead of discarding it.
 */
package com.dordelor.ads.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dordelor.ads.R;

public class CustomPlayerImageNew {
    private final SimpleDraweeView adImageView;
    private final SimpleDraweeView playerImageView;
    private final View backgroundView;

    public CustomPlayerImageNew(View customPlayerView) {
        // findViewById returns null for an id that is not in the layout; only backgroundView is
        // null-checked later, so the other two ids must be present.
        this.adImageView = customPlayerView.findViewById(R.id.v0);
        this.playerImageView = customPlayerView.findViewById(R.id.u0);
        this.backgroundView = customPlayerView.findViewById(R.id.t0);
        // Runs right after the lookup, so a layout without this id makes the constructor throw a
        // NullPointerException.
        this.playerImageView.setVisibility(View.VISIBLE);
    }

    public void setBackgroundColor(int backgroundColor) {
        // The background view may be absent from the layout, so this call is ignored rather than
        // failing.
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(backgroundColor);
        }
    }

    public void loadImage(String url, String imageUrl) {
        playerImageView.setVisibility(View.VISIBLE);
        // CacheChoice.SMALL tells Fresco to store the result in its small-image disk cache instead
        // of the default one.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build();

        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(playerImageView.getController()).build();

        playerImageView.setController(draweeController);

    }

    public void setImageWithPlaceholder(Context context, String url, String imageUrl, boolean adTapped) {
        // The placeholder is set on the hierarchy before any load starts, so it shows while the
        // new image is still being fetched.
        if (adTapped){
            adImageView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.i));
        }else{
            adImageView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.h));
        }

        // Load the image only when an image URL is given
        if (imageUrl != null && context != null) {

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setOldController(adImageView.getController())
                    .build();
            adImageView.setController(controller);

        }
    }

}
