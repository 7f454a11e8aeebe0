package tech.jalvalor.core_sdk.core

/**
 * Matches metadata entries that have expired or carry an empty token.
 */
public object ExpiredEntryFilter : (AdMetadata) -> Boolean {
    /**
     * An expiry exactly equal to now does not yet count as expired.
     */
    override fun invoke(metadata: AdMetadata): Boolean =
        metadata.expiryTime < System.currentTimeMillis() || metadata.token.isEmpty()
}
