package tech.jalvalor.core_sdk.core

/** StatsStore is AdStatsRecorder under another name. */
internal typealias StatsStore = AdStatsRecorder
