package tech.jalvalor.core_sdk.core

/** Utils is ApiCache under another name. */
internal typealias Utils = ApiCache
