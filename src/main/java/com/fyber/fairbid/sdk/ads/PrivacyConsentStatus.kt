/*
 * Source-only annotation that carries an Int, default -1, and is dropped after compilation.
 */
package com.fyber.fairbid.sdk.ads

@Retention(AnnotationRetention.SOURCE)
annotation class PrivacyConsentStatus(val value: Int = -1)
