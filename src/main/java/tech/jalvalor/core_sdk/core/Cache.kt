package tech.jalvalor.core_sdk.core

/** Cache is ApiCache under another name. */
internal typealias Cache = ApiCache
