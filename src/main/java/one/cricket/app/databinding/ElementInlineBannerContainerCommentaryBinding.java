package one.cricket.app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose root is a ConstraintLayout; getRoot narrows its return to that type.
 */
public final class ElementInlineBannerContainerCommentaryBinding implements ViewBinding {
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
