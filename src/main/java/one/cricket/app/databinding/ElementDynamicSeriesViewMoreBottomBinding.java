package one.cricket.app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose getRoot returns the ConstraintLayout root rather than a plain View.
 */
public final class ElementDynamicSeriesViewMoreBottomBinding implements ViewBinding {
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
