package tech.jalvalor.core_sdk.core

/** Whether the SDK is switched off (SdkCore.isSdkEnabled). */
class SdkState(@Volatile var disabled: Boolean = false)
