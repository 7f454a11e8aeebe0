/*
 * Compares CachedAd2 ads by ad-unit eCPM, second before first. For 2.0 and 5.0, the 5.0 ad sorts
 * first.
 */
package tech.jalvalor.core_sdk.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders cached ads by descending eCPM. */
public final class AdapterEcpmComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((CachedAd2) second).adUnit.getECpm(), ((CachedAd2) first).adUnit.getECpm());
    }
}
