/*
 * Implements ViewBinding for a layout whose root is a ScrollView; getRoot returns the stored
 * rootView field unchanged.
 */
package one.cricket.app.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentNewDetailsShimmerBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

}
