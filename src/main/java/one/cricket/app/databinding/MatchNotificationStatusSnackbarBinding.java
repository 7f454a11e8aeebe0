/*
 * Declares the data-binding base for the match notification snackbar layout: both inflate
 * overloads go through ViewDataBinding.inflateInternal with
 * R.layout.match_notification_status_snackbar, and the subclass that call creates passes the
 * container, two text views and the status icon to the protected constructor, which keeps them in
 * public final fields.
 */
package one.cricket.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import one.cricket.app.R;

public abstract class MatchNotificationStatusSnackbarBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final AppCompatImageView statusIcon;

  protected MatchNotificationStatusSnackbarBinding(@NonNull Object _bindingComponent,
      @NonNull View _root, int _localFieldCount, @NonNull LinearLayout container,
      @NonNull TextView titleText, @NonNull TextView messageText,
      @NonNull AppCompatImageView statusIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.titleText = titleText;
    this.messageText = messageText;
    this.statusIcon = statusIcon;
  }

  @NonNull
  public static MatchNotificationStatusSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies DataBindingUtil's default component, so this matches the two-argument overload
    // given that component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MatchNotificationStatusSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the returned root is detached and the
    // caller must add it to a container itself.
    return ViewDataBinding.<MatchNotificationStatusSnackbarBinding>inflateInternal(inflater, R.layout.match_notification_status_snackbar, null, false, component);
  }
}
