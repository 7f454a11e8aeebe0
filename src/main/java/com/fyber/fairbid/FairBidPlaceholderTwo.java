/*
 * Another memberless final class, with PMD's empty-class rule suppressed.
 */
package com.fyber.fairbid;

@SuppressWarnings({"PMD.EmptyClass"})
public final class FairBidPlaceholderTwo {
}
