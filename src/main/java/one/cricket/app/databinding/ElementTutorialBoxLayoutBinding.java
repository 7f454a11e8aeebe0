/*
 * Implements ViewBinding for a layout whose root is a ConstraintLayout; getRoot returns the stored
 * rootView field unchanged, with no lookup.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ElementTutorialBoxLayoutBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
