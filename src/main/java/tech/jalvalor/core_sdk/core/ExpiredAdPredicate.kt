/*
 * True once a cached ad's expiresAt millisecond timestamp has passed.
 */
package tech.jalvalor.core_sdk.core

internal val ExpiredAdPredicate: (CachedAd2) -> Boolean = { ad ->
    ad.expiresAt < System.currentTimeMillis()
}
