package tech.jalvalor.core_sdk.core

/** ErrorLogModel is AdErrorLog under another name. */
typealias ErrorLogModel = AdErrorLog
