/*
 * Exposes a ConstraintLayout as this view binding's root; getRoot simply returns the stored
 * rootView field.
 */
package one.cricket.app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class TeamInPointsTableBinding implements ViewBinding {

    private ConstraintLayout rootView;

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
