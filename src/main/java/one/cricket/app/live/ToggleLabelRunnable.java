package one.cricket.app.live;

/**
 * Picks the text shown on the runs-needed card from the fragment's animation count, recording in
 * isFollowOn which text is showing.
 */
class ToggleLabelRunnable implements Runnable {
    final RunNeededAnimationListener listener;

    ToggleLabelRunnable(RunNeededAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Counts of 1, 5, 9 and so on show the runs-needed message. Every other count, such as 0,
        // 2 or 4, shows the match day.
        if (this.listener.fragment.animationCount % 4 == 1) {
            this.listener.fragment.isFollowOn = false;
            this.listener.fragment.runNeededText.setText(this.listener.fragment.runNeededMessage);
            return;
        }
        this.listener.fragment.isFollowOn = true;
        this.listener.fragment.runNeededText.setText(this.listener.fragment.matchDay);
    }
}
