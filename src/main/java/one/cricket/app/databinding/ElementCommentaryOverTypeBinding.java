package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for a LinearLayout root, so callers of getRoot need no cast.
 */
public final class ElementCommentaryOverTypeBinding implements ViewBinding {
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
