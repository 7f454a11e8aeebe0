package tech.jalvalor.core_sdk.core

/** AdType is AdFormat2 under another name. */
typealias AdType = AdFormat2
