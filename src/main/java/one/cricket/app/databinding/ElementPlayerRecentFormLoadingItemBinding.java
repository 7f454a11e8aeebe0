package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose root is a RelativeLayout; getRoot narrows its return to that type.
 */
public final class ElementPlayerRecentFormLoadingItemBinding implements ViewBinding {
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
