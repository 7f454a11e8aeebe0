package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.CrackleSettings

/**
 * Snapshot of SDK settings.
 *
 * Each value defaults to the one current at construction, taken from [CrackleSettings],
 * [ApiCache] or [AdStatsRecorder].
 *
 * @property consent User consent state, or null if not set.
 * @property threshold Threshold from the SDK configuration.
 * @property limit Limit from the SDK configuration.
 * @property region Region code.
 */
@Keep
data class SettingsSnapshot(
    val consent: Boolean? = CrackleSettings.userConsent,
    val threshold: Double = ApiCache.config.threshold,
    val limit: Int = ApiCache.config.limit,
    val region: String = AdStatsRecorder.stats.region
)
