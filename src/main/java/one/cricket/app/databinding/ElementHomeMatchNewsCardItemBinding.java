package one.cricket.app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for a layout rooted in a ConstraintLayout; getRoot returns that type.
 */
public final class ElementHomeMatchNewsCardItemBinding implements ViewBinding {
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
