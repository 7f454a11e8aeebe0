package tech.jalvalor.core_sdk.core

/** FullScreenAdHandler is FullScreenAdManager under another name. */
typealias FullScreenAdHandler = FullScreenAdManager
