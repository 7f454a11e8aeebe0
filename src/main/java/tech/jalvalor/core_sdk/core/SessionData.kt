package tech.jalvalor.core_sdk.core

/** SessionData is SettingsSnapshot under another name. */
typealias SessionData = SettingsSnapshot
