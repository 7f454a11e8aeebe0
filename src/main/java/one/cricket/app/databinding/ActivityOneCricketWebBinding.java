/*
 * Implements the AndroidX ViewBinding interface, exposing its root view through getRoot.
 */
package one.cricket.app.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityOneCricketWebBinding implements ViewBinding {
  @Override
  public View getRoot() {
    return null;
  }
}
