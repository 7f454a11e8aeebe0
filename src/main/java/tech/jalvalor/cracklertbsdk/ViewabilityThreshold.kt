package tech.jalvalor.cracklertbsdk

/**
 * One viewability event of an ad's event trackers: the event fires once at least [percent] of the
 * web view has been on screen for [durationMillis].
 */
data class ViewabilityThreshold(val event: Int, val percent: Int, val durationMillis: Long)
