package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for a layout rooted in a LinearLayout; getRoot returns that type.
 */
public final class ElementDynamicSeriesBottomItemsBinding implements ViewBinding {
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
