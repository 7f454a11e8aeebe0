package tech.jalvalor.core_sdk.core

/** SdkData is RequestPayload under another name. */
internal typealias SdkData = RequestPayload
