package tech.jalvalor.core_sdk.core

/** The built-in configuration the SDK starts from and falls back to (DefaultConfigs). */
internal class AppConfigStore {
    fun getConfig(): RemoteConfig = DefaultConfigs.createDefaultConfig()

    fun createDefaultConfig(): RemoteConfig = DefaultConfigs.createDefaultConfig()
}
