/*
 * Implements ViewBinding for a layout whose root is a NestedScrollView; getRoot returns the stored
 * rootView field unchanged.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentMatchinfoTestBinding implements ViewBinding {
  @NonNull
  private NestedScrollView rootView;

  @NonNull
  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

}
