/*
 * Pairs an analytics event with a flag saying whether it persists.
 */
package com.fyber.fairbid

class EventEnvelope(val event: AnalyticsEvent, val persistent: Boolean)
