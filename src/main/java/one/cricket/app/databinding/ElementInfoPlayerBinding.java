package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for a RelativeLayout root; getRoot returns it without a cast.
 */
public final class ElementInfoPlayerBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private RelativeLayout rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
