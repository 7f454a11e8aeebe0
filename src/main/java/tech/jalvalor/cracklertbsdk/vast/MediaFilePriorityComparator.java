package tech.jalvalor.cracklertbsdk.vast;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares CompanionAd objects by the rank the map gives their type.
 */
public final class MediaFilePriorityComparator implements Comparator {
    public final Map priorities;

    public MediaFilePriorityComparator(LinkedHashMap linkedHashMap) {
        this.priorities = linkedHashMap;
    }

    public final int compare(Object object, Object object2) {
        // Both arguments are cast to CompanionAd; any other element type throws
        // ClassCastException.
        Integer valueOf = (Integer) this.priorities.get(((CompanionAd) object).getMimeType());
        // An unmapped type gets Integer.MAX_VALUE, so all unmapped entries share one rank.
        if (valueOf == null) {
            valueOf = Integer.MAX_VALUE;
        }
        Integer valueOf2 = (Integer) this.priorities.get(((CompanionAd) object2).getMimeType());
        if (valueOf2 == null) {
            valueOf2 = Integer.MAX_VALUE;
        }
        return ComparisonsKt.compareValues(valueOf, valueOf2);
    }
}
