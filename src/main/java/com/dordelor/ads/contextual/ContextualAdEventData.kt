/*
 * Event details that a contextual ad supplies through getEventData.
 */
package com.dordelor.ads.contextual

data class ContextualAdEventData(
    val eventTitle: String,
    val eventImage: Any,
    val eventType: ContextualAdEventType
) {
    /**
     * Because it is declared in the body, equals, hashCode, toString and copy ignore it.
     */
    var eventPosition = 0
}
