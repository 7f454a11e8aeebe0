/*
 * Declares the data-binding base for the bottom-sheet web layout: both inflate overloads inflate
 * R.layout.fragment_bottom_sheet_one_cricket_web through ViewDataBinding.inflateInternal, and the
 * subclass that call creates hands the two cards, the WebView and the ProgressBar to the protected
 * constructor, which keeps them in public final fields.
 */
package one.cricket.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import one.cricket.app.R;

public abstract class FragmentBottomSheetOneCricketWebBinding extends ViewDataBinding {

  @NonNull
  public final CardView cardContent;

  @NonNull
  public final CardView cardHeader;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Passes the component, root and local field count to ViewDataBinding first, then keeps the
   * resolved views so callers reach them directly instead of through findViewById.
   */
  protected FragmentBottomSheetOneCricketWebBinding(@NonNull Object _bindingComponent,
      @NonNull View _root, int _localFieldCount, @NonNull CardView cardContent,
      @NonNull CardView cardHeader, @NonNull WebView webView, @NonNull ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardContent = cardContent;
    this.cardHeader = cardHeader;
    this.webView = webView;
    this.progressBar = progressBar;
  }

  @NonNull
  public static FragmentBottomSheetOneCricketWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies DataBindingUtil's default component, so callers that set none get the same result
    // as the four-argument overload given that component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBottomSheetOneCricketWebBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBottomSheetOneCricketWebBinding>inflateInternal(inflater, R.layout.fragment_bottom_sheet_one_cricket_web, viewGroup, attachToRoot, component);
  }
}
