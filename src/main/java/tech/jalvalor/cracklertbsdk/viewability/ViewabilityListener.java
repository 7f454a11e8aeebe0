/*
 * Single callback fired when a tracked view counts as viewable.
 */
package tech.jalvalor.cracklertbsdk.viewability;

public interface ViewabilityListener {
    void onViewable();
}
