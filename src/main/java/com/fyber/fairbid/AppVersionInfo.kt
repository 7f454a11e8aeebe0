/*
 * Holds an application version string as one read-only value.
 */
package com.fyber.fairbid

internal class AppVersionInfo(
    val appVersion: String
)
