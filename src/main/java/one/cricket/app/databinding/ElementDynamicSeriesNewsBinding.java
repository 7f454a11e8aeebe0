package one.cricket.app.databinding;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding whose root is the RecyclerView itself; getRoot returns it typed.
 */
public final class ElementDynamicSeriesNewsBinding implements ViewBinding {
  /**
   * The root view where all views are placed.
   */
  private RecyclerView rootView;

  /**
   * Obtain the view as defined in the XML file.
   */
  @Override
  public RecyclerView getRoot() {
    return rootView;
  }
}
