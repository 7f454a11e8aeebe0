package tech.jalvalor.core_sdk.core

/** ActivityAdViewManager is ActivityAdViewRegistry under another name. */
internal typealias ActivityAdViewManager = ActivityAdViewRegistry
