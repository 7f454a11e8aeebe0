/*
 * Toggles one scorecard row between expanded and collapsed, depending on the batsman's expanded
 * flag. It rotates the row's arrow, updates the flag on the innings entry and the fragment's
 * expandedPlayers map, and asks the fragment to animate the row's height.
 */
package one.cricket.app.live;

import android.animation.ObjectAnimator;

class ExpandRowRunnable implements Runnable {
    final ExpandRowClickListener listener;

    ExpandRowRunnable(ExpandRowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Expanding turns the arrow from 0 to -180 degrees over 400 ms. Collapsing below reverses
        // it.
        if (!this.listener.batsman.expanded) {
            ObjectAnimator.ofFloat(this.listener.holder.arrow, "rotation", 0.0f, -180.0f).setDuration(400).start();
            this.listener.innings.batsmen.get(this.listener.index - 0).expanded = true;
            // The fragment keeps expanded rows keyed by player id. Collapsing removes the key
            // instead of storing false.
            this.listener.adapter.fragment.expandedPlayers.put(this.listener.batsman.playerId, true);
            this.listener.adapter.fragment.expandView(this.listener.holder.row);
            return;
        }
        ObjectAnimator.ofFloat(this.listener.holder.arrow, "rotation", -180.0f, 0.0f).setDuration(400).start();
        this.listener.innings.batsmen.get(this.listener.index - 0).expanded = false;
        this.listener.adapter.fragment.expandedPlayers.remove(this.listener.batsman.playerId);
        this.listener.adapter.fragment.collapseView(this.listener.holder.row);
    }
}
