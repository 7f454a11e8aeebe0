package tech.jalvalor.core_sdk.core

/** CrackleAdController is SdkCore under another name. */
typealias CrackleAdController = SdkCore
