/*
 * Reads getECpm from each CachedAd2's adUnit and compares second against first. So with 3.0 and
 * 4.5, the 4.5 ad sorts ahead.
 */
package tech.jalvalor.core_sdk.ads;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.core_sdk.core.CachedAd2;

/** Orders cached ads by descending eCPM. */
public final class AdEcpmSortComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((CachedAd2) second).adUnit.getECpm(), ((CachedAd2) first).adUnit.getECpm());
    }
}
