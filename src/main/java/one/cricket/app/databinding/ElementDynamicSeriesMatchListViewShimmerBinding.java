package one.cricket.app.databinding;

import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * ViewBinding whose root is a ShimmerFrameLayout; getRoot returns it without a cast.
 */
public final class ElementDynamicSeriesMatchListViewShimmerBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private ShimmerFrameLayout rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }
}
