package one.cricket.app.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose root is a single TextView; getRoot returns it typed.
 */
public final class ElementHomeMatchesTitleBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private TextView rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public TextView getRoot() {
    return rootView;
  }
}
