/*
 * Reacts to the show or hide animation of the runs-needed card. When showing, it swaps the card's
 * label as the animation starts. In both cases it sets the card's final visibility when the
 * animation ends, posting each step to the UI thread.
 */
package one.cricket.app.live;

import android.view.animation.Animation;

class RunNeededAnimationListener implements Animation.AnimationListener {
    final LiveMatchFragment3 fragment;
    final boolean visible;

    RunNeededAnimationListener(LiveMatchFragment3 fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The label is only swapped at the start of a show animation. Hide animations leave the
        // text as it is.
        if (this.visible) {
            try {
                // getActivity can return null once the fragment is detached. The resulting
                // exception is swallowed, so the label simply stays unchanged.
                this.fragment.getActivity().runOnUiThread(new ToggleLabelRunnable(this));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // The card's visibility is only settled after the animation ends, so it is not hidden
            // before a hide animation plays.
            this.fragment.getActivity().runOnUiThread(new RunNeededVisibilityRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
