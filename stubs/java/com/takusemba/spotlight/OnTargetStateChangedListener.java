// Stand-in for the Spotlight library (com.takusemba:spotlight 1.x), which no registry here serves:
// the listener told when one target is shown and when it is closed.
package com.takusemba.spotlight;

public interface OnTargetStateChangedListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
