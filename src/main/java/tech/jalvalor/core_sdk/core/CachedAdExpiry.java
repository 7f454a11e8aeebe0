/*
 * Yields null when ad is null or its expiresAt is below current millis; an expiresAt equal to now
 * still returns ad.
 */
package tech.jalvalor.core_sdk.core;

public abstract class CachedAdExpiry {
    public static final CachedAd2 unexpiredOrNull(CachedAd2 ad) {
        return ad != null && ad.expiresAt >= System.currentTimeMillis() ? ad : null;
    }
}
