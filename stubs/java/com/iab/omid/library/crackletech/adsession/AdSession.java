// Stand-in for the partner build of the IAB Open Measurement SDK (com.iab.omid.library.crackletech), which no
// registry serves: called members only. It measures nothing and sends nothing; it keeps the session state the
// callers drive (activation, started/finished sessions, events) so their order can be checked.
package com.iab.omid.library.crackletech.adsession;

import android.view.View;

import com.iab.omid.library.crackletech.Omid;

import java.lang.ref.WeakReference;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private WeakReference<View> adView = new WeakReference<>(null);
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = new WeakReference<>(view);
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (started) {
            finished = true;
        }
    }

    public View getAdView() {
        return adView.get();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    AdSessionConfiguration getConfiguration() {
        return configuration;
    }

    AdSessionContext getContext() {
        return context;
    }
}
