/*
 * Immutable holder for the branding text, colours, click link and disclaimer switch of a
 * contextual ad.
 */
package com.dordelor.ads.contextual

data class ContextualAdBrandData(
    val brandLogo: String,
    val adTitleText: String,
    val adCtaText: String,
    val adClickUrl: String,
    val brandColor: String,
    val brandTextColor:String,
    val shouldShowDisclaimer: Boolean
)
