package tech.jalvalor.core_sdk.core

/** CachedAd is CachedAd2 under another name. */
typealias CachedAd = CachedAd2
