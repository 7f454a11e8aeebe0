/*
 * Compares AdMetadata entries by getPrice with the arguments swapped, so with prices 3 and 5 the
 * entry priced 5 sorts first.
 */
package tech.jalvalor.core_sdk.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders entries by descending priority. */
public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((AdMetadata) second).getPrice(), ((AdMetadata) first).getPrice());
    }
}
