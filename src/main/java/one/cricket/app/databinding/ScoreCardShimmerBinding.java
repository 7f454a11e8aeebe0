/*
 * Exposes a ShimmerFrameLayout as this view binding's root; getRoot simply returns the stored
 * rootView field.
 */
package one.cricket.app.databinding;

import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ScoreCardShimmerBinding implements ViewBinding {

    private ShimmerFrameLayout rootView;

    @Override
    public ShimmerFrameLayout getRoot() {
        return rootView;
    }

}
