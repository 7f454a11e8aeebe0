/*
 * Measures what share of the monitor's web view is on screen and keeps its timing in the monitor's
 * shared fields. visibleSince holds the start of the current visible run, or -1 when there is
 * none. reported guards a one-time call to the monitor's listener. The fields posted and handler
 * decide whether the task reposts itself.
 */
package tech.jalvalor.cracklertbsdk.viewability;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

/**
 * Polls every 100 ms and reports once at least 50% of the view stays visible for
 * requiredVisibleMillis.
 */
public final class VisibilityPollTask implements Runnable {

    public final WebViewViewabilityMonitor monitor;

    public VisibilityPollTask(WebViewViewabilityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        try {
            View view = this.monitor.webView;
            int visiblePercent;
            try {
                if (view.isShown()) {
                    Rect rect = new Rect();
                    if (view.getGlobalVisibleRect(rect)) {
                        // Example: a 300x250 view whose visible rect is 300x125 gives 37500 * 100
                        // / 75000 = 50, which just passes the threshold; integer division
                        // truncates, so 49.9% reads as 49.
                        int visibleArea = rect.width() * rect.height();
                        int totalArea = view.getWidth() * view.getHeight();
                        // A zero-size view reads as 0% instead of dividing by zero.
                        if (totalArea != 0) {
                            visiblePercent = visibleArea * 100 / totalArea;
                        } else {
                            visiblePercent = 0;
                        }
                    } else {
                        visiblePercent = 0;
                    }
                } else {
                    visiblePercent = 0;
                }
            } catch (Throwable ignored) {
                // Any failure while measuring counts as not visible for this tick.
                visiblePercent = 0;
            }
            if (visiblePercent >= 50) {
                // The first visible tick only records the start time, so a report needs at least
                // one later tick.
                if (this.monitor.visibleSince == -1L) {
                    this.monitor.visibleSince = System.currentTimeMillis();
                } else {
                    long now = System.currentTimeMillis();
                    // Example: with requiredVisibleMillis 1000 and the run starting at t=0, a tick
                    // at t=1000 reports; the reported flag keeps later ticks from reporting again.
                    if (now - this.monitor.visibleSince >= this.monitor.requiredVisibleMillis && !this.monitor.reported) {
                        this.monitor.reported = true;
                        this.monitor.listener.onViewable();
                        // Stop polling once viewability has been reported
                        try {
                            this.monitor.posted = false;
                            Handler handler = this.monitor.handler;
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            this.monitor.handler = null;
                        } catch (Throwable ignored) {}
                    }
                }
            } else {
                // Falling below 50% resets the timer, so the required time must be one unbroken
                // visible run.
                this.monitor.visibleSince = -1L;
            }
            // A null handler also ends polling, and so does a view off the window (it reads 0%
            // there); the monitor posts again when the view is attached.
            if (this.monitor.posted && !this.monitor.reported) {
                Handler handler = this.monitor.handler;
                if (handler != null && view.isAttachedToWindow()) {
                    handler.postDelayed(this, 100L);
                } else {
                    this.monitor.posted = false;
                }
            }
        }
        catch (Throwable ignored) {}
    }
}
