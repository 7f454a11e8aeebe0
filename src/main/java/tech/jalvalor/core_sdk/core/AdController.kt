package tech.jalvalor.core_sdk.core

/** AdController is SdkCore under another name. */
typealias AdController = SdkCore
