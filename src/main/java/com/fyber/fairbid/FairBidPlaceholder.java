/*
 * An empty final class; the annotation silences PMD's empty-class rule.
 */
package com.fyber.fairbid;

@SuppressWarnings({"PMD.EmptyClass"})
public final class FairBidPlaceholder {
}
