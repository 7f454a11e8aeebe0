/*
 * View binding rooted at a MotionLayout; getRoot returns the stored root with that type, so motion
 * APIs are reachable without a cast.
 */
package one.cricket.app.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityPlayerProfileBinding implements ViewBinding {
  private MotionLayout rootView;

  @NonNull
  @Override
  public MotionLayout getRoot() {
    return rootView;
  }

}
