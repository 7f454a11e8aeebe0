package tech.jalvalor.core_sdk.core

/** AdType2 is AdFormat2 under another name. */
typealias AdType2 = AdFormat2
