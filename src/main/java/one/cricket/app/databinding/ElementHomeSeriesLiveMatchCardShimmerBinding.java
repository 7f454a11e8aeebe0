package one.cricket.app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for a ConstraintLayout root, so callers of getRoot need no cast.
 */
public final class ElementHomeSeriesLiveMatchCardShimmerBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private ConstraintLayout rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
