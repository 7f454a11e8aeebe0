// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads;

import android.os.Bundle;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries per-adapter extras bundles and a content URL copied from its Builder, where the maps are
 * filled by chained calls before build.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    protected final Map<String, Object> customTargeting;
    protected final Map<Class<?>, Bundle> networkExtras;
    protected final String contentUrl;

    protected AdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
        this.networkExtras = builder.networkExtras;
        this.contentUrl = builder.contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        protected final Map<String, Object> customTargeting = new HashMap<>();
        protected final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        protected String contentUrl;
        protected String requestAgent;

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
