package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One ad unit of the configuration, built from the server's ad-unit entries (AppDataRepository) or from the
 * built-in defaults (DefaultConfigs). The loaders read the same fields under their own names, given below
 * the constructor.
 */
@Serializable
@Keep
data class AdUnitInfo(
    val adType: String = "",
    val localID: String = "",
    val generatedID: String = "",
    val isActive: String = "",
    val floor: String = "",
    val ecpmFloor: Double = 0.0,
    val rewardPerImpression: Double = 0.0,
    val aspectRatio: List<String> = emptyList(),
    val crList: List<Int> = emptyList(),
    val dsrInternal: Int = 0,
    val franchiseInternal: Int = 0,
    val primaryBidderInternal: Int = -1,
    val orderInternal: Int = -1,
    val slotUpdateIntervalInternal: String = "",
    val rtbTimeout: Int = 0,
    val sspTimeout: Int = 0,
    val dspList: List<MeasurementConfig> = emptyList(),
    val dspRequestStrategyInternal: Int = 1,
    val dspRequestStrategySwitchAt: Int = 0,
    val inAppBidSelector: Int = 0,
    val abriPrimary: Boolean = false,
    val arpmPrimary: Int = 0,
    val abriBackup: Boolean = false,
    val arpmBackup: String = "",
    val adSourcesTrackingInternal: Int = 0,
    val tagBlockListInternal: Int = 0,
    val advertiserBlockListInternal: Int = 0,
    val contentCategoryBlockListInternal: Int = 0,
    val sdkImpressionInternal: Int = -1,
    val sspWaterfallDataSource: Int = 0,
    val sspWaterfallDataSourceType: String = "",
    val sspWaterfallDataSourceVariation: Int = 0,
    val sspWaterfallInitVariationType: String = "",
    val sspWaterfallLoadVariationType: Int = 0,
    val sspWaterfallLoadVariationClauses: String = "",
    val sspWaterfallDsrVariationType: Int = 0,
    val sspWaterfallDsrVariation: List<Int> = emptyList(),
    val sspWaterfallDsrClauses: List<Double> = emptyList(),
    val sspWaterfallBidderSort: String = "",
    val sspWaterfallBidderVariationType: Int = 0,
    val postBidCorrespondenceVariationClauses: String = "",
    val browsingContextLifespan: Long = 0L,
    val browsingContextLifespanVariationClauses: String = "",
    val browsingContextPersistence: Int = 0,
    val biddingContextLifespan: Int = 0,
    val biddingContextLifespanVariationClauses: String = "",
    val biddingContextPersistence: Int = 0,
    val dspBidderSort: Int = 0,
    val dspAttempts: Int = 0,
    val dspRequestOverlap: Int = 0,
    val winProb: Double = 0.0,
    val tagProb: Double = 0.0,
    val impressionProb: Double = 0.0,
    val adSourcesProb: Double = 0.0,
    val iitProb: Double = 0.0,
    val fillFrequencyProb: Double = 0.01,
    val usingSoloNonFill: Boolean = true,
    val conversionEcpm: Double = 0.0,
    val az: String = "",
    val ba: String = "",
    val bb: String = "",
    val bc: String = "",
    val bd: String = "",
    val be: String = "",
    val bf: String = "",
    val bg: String = "",
    val bh: String = "",
    val bi: String = "",
    val bj: String = "",
    /** Ads of this unit to keep cached, loaded after [delay] ms when caching starts. */
    val count: Int = 0,
    val delay: Long = 0L,
    val defaultPublisherRatio: Double = 0.0,
    val defaultValuation: Double = 0.0,
    val adjustStep: Double = 0.0
) {
    /** Built-in units name their format, their network and their key. */
    constructor(adFormat: String, network: String, key: String) :
        this(adType = adFormat, localID = network, generatedID = key)

    /** The ad unit id. */
    val adUnitId: String get() = generatedID
    val unitId: String get() = generatedID
    val id: String get() = generatedID
    val placementId: String get() = generatedID
    val placement: String get() = generatedID
    val adUnitName: String get() = localID
    val network: String get() = localID
    val key: String get() = generatedID

    /** The format label, AdFormat2.label. */
    val format: String get() = adType
    val formatLabel: String get() = adType

    /** Per-SSP settings of this unit and the SSP names they name. */
    val measurements: List<MeasurementConfig> get() = dspList
    val measurementConfigs: List<MeasurementConfig> get() = dspList
    val sspIds: List<String> get() = dspList.map { it.id }
    val sspNames: List<String> get() = sspIds
    val allowedSspNames: List<String> get() = sspIds
    val ssps: List<String> get() = sspIds

    val floorPrice: Double get() = ecpmFloor

    /** Load timeout of one SSP, in ms. */
    val adLoadTimeout: Long get() = sspTimeout.toLong()
    val loadTimeoutMs: Long get() = sspTimeout.toLong()
    val timeoutMs: Long get() = sspTimeout.toLong()
    val timeout: Int get() = sspTimeout
    val extras: Int get() = sspTimeout

    /** SSPs loaded at once: 1 loads the waterfall one SSP at a time. */
    val parallelCount: Int get() = dspRequestStrategyInternal
    val loadMode: Int get() = dspRequestStrategyInternal
    val sspCount: Int get() = dspRequestStrategyInternal
    val sspsPerRequest: Int get() = dspRequestStrategyInternal

    val adCount: Int get() = count
    val cacheLimit: Int get() = count
    val delayMs: Long get() = delay

    /** Impressions allowed per unit; negative means no cap. */
    val maxImpressions: Int get() = sdkImpressionInternal

    /** Banner refresh interval, in seconds (0: no refresh). */
    val refreshTime: Int get() = slotUpdateIntervalInternal.toIntOrNull() ?: 0

    val biddingEnabled: Boolean get() = abriPrimary

    /** Sub-unit ids and the share of traffic each gets. */
    val ids: List<String> get() = aspectRatio
    val ratios: List<Double> get() = sspWaterfallDsrClauses

    val a: String get() = localID
}
