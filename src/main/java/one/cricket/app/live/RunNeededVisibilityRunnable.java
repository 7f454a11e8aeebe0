/*
 * Sets the runs-needed card's visibility after its animation ends, showing it when the listener
 * was built for showing and hiding it otherwise.
 */
package one.cricket.app.live;

import android.view.View;

import one.cricket.app.R;

class RunNeededVisibilityRunnable implements Runnable {
    final RunNeededAnimationListener listener;

    RunNeededVisibilityRunnable(RunNeededAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.visible) {
            this.listener.fragment.rootView.findViewById(R.id.live_run_needed_card).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the card's space in the layout, unlike GONE.
            this.listener.fragment.rootView.findViewById(R.id.live_run_needed_card).setVisibility(View.INVISIBLE);
        }
    }
}
