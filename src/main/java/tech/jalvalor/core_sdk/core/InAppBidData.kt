package tech.jalvalor.core_sdk.core

/** InAppBidData is ItemList under another name. */
internal typealias InAppBidData = ItemList
