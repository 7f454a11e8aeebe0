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
    val bi: String = "",
    val bj: String = "",
    val bk: String = "",
    val bl: String = "",
    val bm: String = "",
    val bn: String = "",
    val bo: String = "",
    val bp: String = "",
    val bq: String = "",
    val br: String = "",
    val bs: String = "",
    /** Ads of this unit to keep cached, loaded after [delay] ms when caching starts. */
    val count: Int = 0,
    val delay: Long = 0L,
    val defaultPublisherRatio: Double = 0.0,
    val defaultValuation: Double = 0.0,
    val adjustStep: Double = 0.0,
    /** Whether a cached ad must beat the unit's effective bid (less its discount) to be shown. */
    val useEffectiveBid: Boolean = false,
    val effectiveBidDiscount: Double = 0.0,
    /** Cached ads of this unit handed out before a reload is asked (0: no limit). */
    val maxCacheSize: Int = 0,
    /** Remaining cached ads below which a full-screen show also asks for a reload (0: never). */
    val cacheThreshold: Int = 0,
    /** Whether app-open ads of this unit wait for the app-open time (AoFlagLambda). */
    val aoValue: Int = 0,
    /** Adaptive bid settings (BidPriceCalculator): decay of the last loss price, CTR and failure-rate bounds, and the lowest bid. */
    val decayRate: Double = 0.0,
    val smoothingEnabled: Boolean = false,
    val highThreshold: Double = 0.0,
    val lowThreshold: Double = 0.0,
    val highCtrThreshold: Double = 0.0,
    val lowCtrThreshold: Double = 0.0,
    val minScale: Double = 0.0,
    /** Whether the stored floor of this unit applies to banner loads, and the discount taken off it. */
    val floorEnabled: Boolean = false,
    val floorDiscount: Double = 0.0,
    /** The share taken off the effective bid of a cached banner (CrackleAdLoader). */
    val bidDiscount: Double = 0.0,
    /** Whether a unified request keeps the unit's own banner sizes (true) or the caller's. */
    val keepPlacements: Boolean = false,
    /** The period impressions are capped over, in seconds. */
    val windowSeconds: Int = 0,
    /** The ad network a built-in unit stands for. */
    val network: String = ""
) {
    /** Built-in units name their format, their network and their key. */
    constructor(adFormat: String, network: String, key: String) :
        this(adType = adFormat, localID = key, generatedID = key, network = network)

    /** The ad unit id. */
    val adUnitId: String get() = localID
    val adId: String get() = localID
    val unitId: String get() = localID
    val id: String get() = localID
    val placementId: String get() = localID
    val placement: String get() = localID
    val adUnitName: String get() = localID
    val key: String get() = localID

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
    val extraConfig: Int get() = sspTimeout
    val targetingInfo: Int get() = sspTimeout

    /** SSPs loaded at once: 1 loads the waterfall one SSP at a time. */
    val parallelCount: Int get() = dspRequestStrategyInternal
    val loadMode: Int get() = dspRequestStrategyInternal
    val sspCount: Int get() = dspRequestStrategyInternal
    val sspsPerRequest: Int get() = dspRequestStrategyInternal
    val tier: Int get() = dspRequestStrategyInternal

    val adCount: Int get() = count
    val cacheLimit: Int get() = count
    val delayMs: Long get() = delay

    /** Impressions allowed per unit; negative means no cap. */
    val maxImpressions: Int get() = sdkImpressionInternal

    /** Banner refresh interval, in seconds (0: no refresh). */
    val refreshTime: Int get() = slotUpdateIntervalInternal.toIntOrNull() ?: 0
    val refreshInterval: Int get() = refreshTime

    val biddingEnabled: Boolean get() = abriPrimary

    /** The SSP ids of this unit and the share of traffic each gets. */
    val ids: List<String> get() = aspectRatio
    val ratios: List<Double> get() = sspWaterfallDsrClauses

    /** The weight of each SSP of [ssps], in the same order. */
    val weights: List<Int> get() = crList


    // The same fields under their one-letter names.
    val a: String get() = adType
    val b: String get() = localID
    val c: String get() = generatedID
    val d: String get() = isActive
    val e: String get() = floor
    val f: Double get() = ecpmFloor
    val g: Double get() = rewardPerImpression
    val h: List<String> get() = aspectRatio
    val i: List<Int> get() = crList
    val j: Int get() = dsrInternal
    val k: Int get() = franchiseInternal
    val l: Int get() = primaryBidderInternal
    val m: Int get() = orderInternal
    val n: String get() = slotUpdateIntervalInternal
    val o: Int get() = rtbTimeout
    val p: Int get() = sspTimeout
    val q: List<MeasurementConfig> get() = dspList
    val r: Int get() = dspRequestStrategyInternal
    val s: Int get() = dspRequestStrategySwitchAt
    val t: Int get() = inAppBidSelector
    val u: Boolean get() = abriPrimary
    val v: Int get() = arpmPrimary
    val w: Boolean get() = abriBackup
    val x: String get() = arpmBackup
    val z: Int get() = adSourcesTrackingInternal
    val aa: Int get() = tagBlockListInternal
    val ab: Int get() = advertiserBlockListInternal
    val ac: Int get() = contentCategoryBlockListInternal
    val ad: Int get() = sdkImpressionInternal
    val ae: Int get() = sspWaterfallDataSource
    val af: String get() = sspWaterfallDataSourceType
    val ag: Int get() = sspWaterfallDataSourceVariation
    val ah: String get() = sspWaterfallInitVariationType
    val ai: Int get() = sspWaterfallLoadVariationType
    val aj: String get() = sspWaterfallLoadVariationClauses
    val ak: Int get() = sspWaterfallDsrVariationType
    val al: List<Int> get() = sspWaterfallDsrVariation
    val am: List<Double> get() = sspWaterfallDsrClauses
    val an: String get() = sspWaterfallBidderSort
    val ao: Int get() = sspWaterfallBidderVariationType
    val ap: String get() = postBidCorrespondenceVariationClauses
    val aq: Long get() = browsingContextLifespan
    val ar: String get() = browsingContextLifespanVariationClauses
    val at: Int get() = browsingContextPersistence
    val au: Int get() = biddingContextLifespan
    val av: String get() = biddingContextLifespanVariationClauses
    val aw: Int get() = biddingContextPersistence
    val ax: Int get() = dspBidderSort
    val ay: Int get() = dspAttempts
    val az: Int get() = dspRequestOverlap
    val ba: Double get() = winProb
    val bb: Double get() = tagProb
    val bc: Double get() = impressionProb
    val bd: Double get() = adSourcesProb
    val be: Double get() = iitProb
    val bf: Double get() = fillFrequencyProb
    val bg: Boolean get() = usingSoloNonFill
    val bh: Double get() = conversionEcpm
}
