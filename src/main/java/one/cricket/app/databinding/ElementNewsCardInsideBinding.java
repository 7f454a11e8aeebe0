package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for a RelativeLayout root; getRoot returns that type directly.
 */
public final class ElementNewsCardInsideBinding implements ViewBinding {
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
