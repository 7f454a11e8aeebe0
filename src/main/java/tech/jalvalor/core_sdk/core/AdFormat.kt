package tech.jalvalor.core_sdk.core

/** AdFormat is AdFormat2 under another name. */
typealias AdFormat = AdFormat2
