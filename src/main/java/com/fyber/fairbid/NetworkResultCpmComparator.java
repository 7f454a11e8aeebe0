/*
 * Orders network results by CPM, highest first, because r2 is compared to r1; for example, CPMs
 * 1.5 and 2.0 sort as 2.0, then 1.5.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.NetworkResult;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class NetworkResultCpmComparator implements Comparator<NetworkResult> {
    @Override
    public int compare(NetworkResult r1, NetworkResult r2) {
        return ComparisonsKt.compareValues(r2.getCpm(), r1.getCpm());
    }
}
