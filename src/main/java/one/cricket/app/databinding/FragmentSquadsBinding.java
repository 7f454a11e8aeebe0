/*
 * Implements ViewBinding for a layout whose root is a FrameLayout; getRoot returns the stored
 * rootView field unchanged.
 */
package one.cricket.app.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentSquadsBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
