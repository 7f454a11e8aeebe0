/*
 * Maps this module's two layouts to their binding classes for the data binding library. Layout
 * resource ids are first translated through the layouts table into small local constants.
 * getDataBinder then checks the root view's tag against the expected layout tag before it builds
 * the binding. Layouts missing from the table yield null, and collectDependencies adds the base
 * adapters mapper so the library can consult it as well.
 */
package one.cricket.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import one.cricket.app.databinding.DialogDynamicSeriesListBindingImpl;
import one.cricket.app.databinding.MatchNotificationStatusSnackbarBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DIALOGDYNAMICSERIESLIST = 1;

  private static final int LAYOUT_MATCHNOTIFICATIONSTATUSSNACKBAR = 2;

  private static final SparseIntArray layouts;
  static {
    layouts = new SparseIntArray(2);
    layouts.put(R.layout.dialog_dynamic_series_list, LAYOUT_DIALOGDYNAMICSERIESLIST);
    layouts.put(R.layout.match_notification_status_snackbar, LAYOUT_MATCHNOTIFICATIONSTATUSSNACKBAR);
  }

  @Override
  public String convertBrIdToString(int localId) {
    // BR declares no ids.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/dialog_dynamic_series_list_0":
        return R.layout.dialog_dynamic_series_list;
      case "layout/match_notification_status_snackbar_0":
        return R.layout.match_notification_status_snackbar;
    }
    return 0;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so the check below treats any layout outside
    // the table as not belonging to this module.
    int localizedLayoutId = layouts.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout reached without a tag is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGDYNAMICSERIESLIST: {
          // The _0 suffix marks the root tag. If the layout id matches but the tag differs, the
          // call throws instead of returning null.
          if ("layout/dialog_dynamic_series_list_0".equals(tag)) {
            return new DialogDynamicSeriesListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_dynamic_series_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MATCHNOTIFICATIONSTATUSSNACKBAR: {
          if ("layout/match_notification_status_snackbar_0".equals(tag)) {
            return new MatchNotificationStatusSnackbarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for match_notification_status_snackbar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layouts.get(layoutId);
    // Neither layout has a multi-root binding. A known layout whose first view is tagged still
    // returns null, and only a missing tag throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
