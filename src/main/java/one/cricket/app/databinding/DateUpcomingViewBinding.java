/*
 * Binding whose root is a LinearLayout; getRoot hands back the stored root view with its concrete
 * type.
 */
package one.cricket.app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DateUpcomingViewBinding implements ViewBinding {
  private LinearLayout rootView;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
