/*
 * Holds a GDPR consent flag, which may be null, and its consent source.
 */
package com.fyber.fairbid

data class GdprPrivacy (
    val consentGiven: Boolean?,
    val consentSource: GdprConsentSource
)
