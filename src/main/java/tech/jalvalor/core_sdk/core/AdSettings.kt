package tech.jalvalor.core_sdk.core

/** AdSettings is AdSettings2 under another name. */
typealias AdSettings = AdSettings2
