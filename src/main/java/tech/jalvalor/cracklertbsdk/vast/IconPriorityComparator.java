package tech.jalvalor.cracklertbsdk.vast;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares Icon objects by the rank the map gives their type.
 */
public final class IconPriorityComparator implements Comparator {
    public final Map priorities;

    public IconPriorityComparator(LinkedHashMap priorities) {
        this.priorities = priorities;
    }

    public final int compare(Object first, Object second) {
        // Both arguments are cast to Icon; any other element type throws ClassCastException.
        Integer firstRank = (Integer) this.priorities.get(((Icon) first).getMimeType());
        // An unmapped type gets Integer.MAX_VALUE, so all unmapped entries share one rank.
        if (firstRank == null) {
            firstRank = Integer.MAX_VALUE;
        }
        Integer secondRank = (Integer) this.priorities.get(((Icon) second).getMimeType());
        if (secondRank == null) {
            secondRank = Integer.MAX_VALUE;
        }
        return ComparisonsKt.compareValues(firstRank, secondRank);
    }
}
