package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose root is a LinearLayout; getRoot narrows the return type to match.
 */
public final class ElementCommentaryBallTypeBinding implements ViewBinding {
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
