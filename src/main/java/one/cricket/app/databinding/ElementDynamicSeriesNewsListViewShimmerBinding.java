package one.cricket.app.databinding;

import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * ViewBinding for a ShimmerFrameLayout root, so callers of getRoot need no cast.
 */
public final class ElementDynamicSeriesNewsListViewShimmerBinding implements ViewBinding {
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
