package tech.jalvalor.core_sdk.core

/** ServerInfo is FetchState under another name. */
typealias ServerInfo = FetchState
