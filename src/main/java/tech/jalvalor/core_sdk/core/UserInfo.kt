package tech.jalvalor.core_sdk.core

/** UserInfo is EventBatch under another name. */
internal typealias UserInfo = EventBatch
