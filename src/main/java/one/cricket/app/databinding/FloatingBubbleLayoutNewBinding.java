/*
 * Implements ViewBinding for a layout rooted in the app's SpringRelativeLayout; getRoot returns
 * the stored rootView field unchanged.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import one.cricket.app.SpringRelativeLayout;

public final class FloatingBubbleLayoutNewBinding implements ViewBinding {
  @NonNull
  private SpringRelativeLayout rootView;

  @NonNull
  @Override
  public SpringRelativeLayout getRoot() {
    return rootView;
  }

}
