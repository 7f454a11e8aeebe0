package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose getRoot returns the RelativeLayout root without a cast.
 */
public final class ElementDynamicNewsCardBinding implements ViewBinding {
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
