package tech.jalvalor.core_sdk.core

/** ServerData is AdItemList under another name. */
internal typealias ServerData = AdItemList
