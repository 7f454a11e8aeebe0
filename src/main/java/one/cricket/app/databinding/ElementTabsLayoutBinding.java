/*
 * Implements ViewBinding for a layout whose root is a RelativeLayout; getRoot returns the stored
 * rootView field unchanged.
 */
package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ElementTabsLayoutBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
