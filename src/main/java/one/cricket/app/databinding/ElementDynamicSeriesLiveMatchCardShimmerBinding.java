package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose getRoot returns the LinearLayout root rather than a plain View.
 */
public final class ElementDynamicSeriesLiveMatchCardShimmerBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private LinearLayout rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
