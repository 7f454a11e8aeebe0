package tech.jalvalor.core_sdk.core

/** EventRegistry is AdStatsRecorder under another name. */
internal typealias EventRegistry = AdStatsRecorder
