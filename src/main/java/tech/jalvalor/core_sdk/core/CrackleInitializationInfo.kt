package tech.jalvalor.core_sdk.core

/** CrackleInitializationInfo is SettingsSnapshot under another name. */
typealias CrackleInitializationInfo = SettingsSnapshot
