package tech.jalvalor.core_sdk.core

/** AdCacheManager is ApiCache under another name. */
internal typealias AdCacheManager = ApiCache
