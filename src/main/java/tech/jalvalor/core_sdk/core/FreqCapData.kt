package tech.jalvalor.core_sdk.core

/** FreqCapData is ItemList2 under another name. */
internal typealias FreqCapData = ItemList2
