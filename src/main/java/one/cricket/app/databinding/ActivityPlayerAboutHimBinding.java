/*
 * View binding whose root is a ConstraintLayout; getRoot returns the stored root without any cast
 * or lookup.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityPlayerAboutHimBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
