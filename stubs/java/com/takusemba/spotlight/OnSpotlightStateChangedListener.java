// Stand-in for the Spotlight library (com.takusemba:spotlight 1.x), which no registry here serves:
// the listener told when a spotlight starts and ends.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
