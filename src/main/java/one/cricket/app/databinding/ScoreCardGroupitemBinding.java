/*
 * Exposes a RelativeLayout as this view binding's root; getRoot simply returns the rootView field.
 */
package one.cricket.app.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ScoreCardGroupitemBinding implements ViewBinding {

    private RelativeLayout rootView;

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

}
