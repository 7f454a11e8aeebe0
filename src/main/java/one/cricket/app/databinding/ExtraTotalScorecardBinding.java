/*
 * Implements ViewBinding for a layout whose root is a LinearLayout; getRoot returns the stored
 * rootView field unchanged.
 */
package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ExtraTotalScorecardBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
