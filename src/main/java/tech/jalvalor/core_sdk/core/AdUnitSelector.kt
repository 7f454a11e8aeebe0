/*
 * Picks which ad unit ID to request for an SSP and bid price, and also picks in-house ads, loads
 * ads by format and decides when a config refresh is due. For most SSPs, getAdUnitId takes the ID
 * list built by getAdUnitIdsForSsp and rotates through it with pickRoundRobinAdUnitId. For SSPs
 * listed in ADInfoManager.floorPriceSsps, getFloorPriceSettings gives a comma-separated ID list, a
 * price step in cents and a pool size. The list is split into pools, and the bid picks one pool,
 * from which an ID is rotated. Rotation positions are shared through
 * Utils.multipleAdUnitIdIndexMap, and hasFloorPriceAdUnit repeats the pool capacity check without
 * picking an ID.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.core.AdUtils.mapAdFormat

import android.content.Context
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

internal fun getAdUnitId(
    adUnit: AdUnitInfo, context: Context, ssp: String,
    price: Double, isInAppBiddingSSP: Boolean = false,
    isInAppBiddingInterstitial: Boolean = false
): String {
    // Any exception is logged and turns into an empty string, the same result as having no usable
    // ID.
    return try {
        // Identificador del SSP con el sufijo del tipo de solicitud
        val suffixedSspId = when {
            isInAppBiddingSSP -> "${ssp}FSN"
            isInAppBiddingInterstitial -> "${ssp}I"
            else -> ssp
        }

        // The membership check uses the SSP without a suffix, but the ID lookups below use the
        // suffixed key.
        if (!ADInfoManager.floorPriceSsps.contains<String?>(ssp)) {
            val adUnitIds = adUnit.getAdUnitIdsForSsp(context, suffixedSspId)
            when {
                adUnitIds.isEmpty() -> return ""
                adUnitIds.size == 1 -> return adUnitIds[0]
                else -> return adUnit.pickRoundRobinAdUnitId(suffixedSspId, adUnitIds)
            }
        }

        // Pool-based SSPs: IDs en grupos por CPM, seleccionar el grupo según el precio del bid
        val (sspIds, step, poolId) = getFloorPriceSettings(suffixedSspId, adUnit)

        // Empty entries are dropped, so ",a,,b" gives two IDs.
        val adUnitIds = sspIds.split(",").filter { !it.isNullOrEmpty() }
        when {
            adUnitIds.isEmpty() -> return ""
            adUnitIds.size == 1 -> return adUnitIds[0]
        }

        // Pools are groups of poolId IDs, one group per price step, and integer division drops any
        // leftover IDs; for example 5 IDs with poolId 2 give 2 pools.
        val maxBids = adUnitIds.size / poolId

        // Verificar si el precio del bid fue muy alto que se va a requerir un AdUnit de mas (IDs disponibles)
        if (maxBids * step < Math.ceil(price * 100 - 1e-9).toInt()) return ""

        // Información del AdUnit.ID seleccionado, calculado en base a su precio del bid (mínimo o máximo posible del conjunto de IDs)
        val minId = min(ceil(Math.ceil(price * 100) / step - 1).toInt(), maxBids - 1)

        // For pool 2 with poolId 2, the sublist is IDs 4 to 5, and rotation within it is keyed by
        // the suffixed SSP.
        adUnit.pickRoundRobinAdUnitId(
            suffixedSspId, adUnitIds
                .subList(max(minId, 0) * poolId, (max(minId, 0) + 1) * poolId)
        )

    } catch (ex: Throwable) {
        ErrorReporter.logErrorWithDefaults(
            ex.stackTraceToString(), "GET_FLOOR_PRICE_AD_UNIT_EXCEPTION"
        )
        ""
    }
}

private fun AdUnitInfo.pickRoundRobinAdUnitId(
    ssp: String, adUnitIds: List<String>
): String {
    // The rotation key joins this unit's b with the SSP, so each unit and SSP pair keeps its own
    // position.
    val key = "${b}__$ssp"
    // Locking the shared map makes reading and advancing a position one atomic step across
    // threads.
    synchronized(Utils.multipleAdUnitIdIndexMap) {
        return try {
            // The first call starts at a random index, so different installs do not all start on
            // the same ID.
            val index = Utils.multipleAdUnitIdIndexMap[key] ?: adUnitIds.indices.random()
            // Stores the next position modulo the current list size. With 3 IDs and a stored 1,
            // this call returns ID 1 and stores 2.
            Utils.multipleAdUnitIdIndexMap[key] = (index + 1) % adUnitIds.size
            // If the list got shorter after an index was stored, min() clamps to the last ID; for
            // example, a stored 2 with 2 IDs returns ID 1.
            adUnitIds[min(index, adUnitIds.size - 1)]
        } catch (ex: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                ex.stackTraceToString(), "MULTIPLE_AD_UNIT_ID_PROGRAMMATICALLY_EXCEPTION"
            )
            adUnitIds[0]
        }
    }
}

/**
 * Builds a single ID as base, underscore, number, suffix. The number comes from the app version
 * name when Utils.config.aa is set, falling back to 1 if the package lookup fails.
 */
private fun suffixedAdUnitIds(
    adUnit: AdUnitInfo, context: Context, baseId: String, suffix: String
): List<String> {
    if (Utils.config.aa) {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            listOf("${baseId}_${packageInfo.versionName}${suffix}")
        } catch (ex: Throwable) {
            listOf("${baseId}_1${suffix}")
        }
    }
    // When ay and az are both nonzero and ordered, the number is random in ay..az inclusive; the
    // +1 is needed because nextInt excludes the upper bound. With ay=2 and az=4, the result ends
    // in _2, _3 or _4 before the suffix.
    if (adUnit.ay != 0 && adUnit.az != 0 && adUnit.ay <= adUnit.az) {
        return listOf("${baseId}_${Random.nextInt(adUnit.ay, adUnit.az + 1)}${suffix}")
    }
    return listOf("${baseId}_1${suffix}")
}

private fun AdUnitInfo.getAdUnitIdsForSsp(
    context: Context, ssp: String
): List<String> {
    // Maps a suffixed SSP key to this unit's ID source: a comma-separated field, a single built
    // ID, or b for any key not listed.
    return when (ssp) {
        "5" -> e.split(",").filter { it.isNotEmpty() }
        "5I" -> bm.split(",").filter { it.isNotEmpty() }
        "2" -> an.split(",").filter { it.isNotEmpty() }
        "2I" -> bk.split(",").filter { it.isNotEmpty() }
        "9" -> listOf(b)
        "9I" -> bo.split(",").filter { it.isNotEmpty() }
        "10" -> listOf("${b}_1_J")
        "10I" -> bp.split(",").filter { it.isNotEmpty() }.map { "${it}_JI" }
        "3", "16", "14" -> {
            suffixedAdUnitIds(this, context, c, "_C")
        }
        "3I", "16I", "14I" -> {
            suffixedAdUnitIds(this, context, ap, "_CI")
        }
        "3FSN", "16FSN", "14FSN" -> {
            suffixedAdUnitIds(this, context, ar, "_CF")
        }
        else -> listOf(b)
    }
}

private fun getFloorPriceSettings(
    ssp: String, adUnit: AdUnitInfo
) = when (ssp) {
    "1" -> Triple(adUnit.d, adUnit.o, max(adUnit.aa, 1))
    "1I" -> Triple(adUnit.bj, adUnit.o, max(adUnit.aa, 1))
    "4" -> Triple(adUnit.ah, adUnit.ai, max(adUnit.ad, 1))
    "4I" -> Triple(adUnit.bl, adUnit.ai, max(adUnit.ad, 1))
    "6" -> Triple(adUnit.n, adUnit.p, max(adUnit.ab, 1))
    "6I" -> Triple(adUnit.bn, adUnit.p, max(adUnit.ab, 1))
    "11" -> Triple(adUnit.aj, adUnit.ak, max(adUnit.ae, 1))
    "11I" -> Triple(adUnit.bq, adUnit.ak, max(adUnit.ae, 1))
    "12" -> Triple(adUnit.af, adUnit.ag, max(adUnit.ac, 1))
    "12I" -> Triple(adUnit.br, adUnit.ag, max(adUnit.ac, 1))
    "15" -> Triple(adUnit.av, adUnit.aw, max(adUnit.ax, 1))
    "15I" -> Triple(adUnit.bs, adUnit.aw, max(adUnit.ax, 1))
    else -> Triple("", 1, 1)
}

// Determinar la compañía In-house a utilizar, si alguna, y cuál mostrar paquete (aleatoriamente)
internal fun selectInHouseAd(adUnit: AdUnitInfo, price: Double): BidInfo? {
    // Any exception is logged and means no in-house ad is chosen.
    return try {
        // Hora actual
        val currentDay = System.currentTimeMillis()

        // Obtener todos los In-house en un arreglo y verificar su inventario disponible
        val bidItemsTemp = ArrayList<BidInfo?>()

        // Iterates the shared in-house list under its lock. An entry qualifies if its k meets the
        // price or is 0, its b is a prefix of this unit's b, the current time is inside its i..j
        // window, and it is not frequency capped.
        synchronized(Utils.fetchState) {
            for (bidInfo in Utils.fetchState.b) {
                // Solo mostrar los In-house correctos que pertenezcan a este AdUnit
                if (Utils.flagState.enabled == true && adUnit.h.contains("13") &&
                    (bidInfo.k >= price || bidInfo.k == 0.0) && adUnit.b
                        .startsWith(bidInfo.b) && bidInfo.i < currentDay && bidInfo.j > currentDay
                ) {
                    // Validar que el usuario no haya alcanzado el límite de visualizaciones de este In-house
                    if (!FrequencyCapper.isInHouseFrequencyCapped(bidInfo)) bidItemsTemp.add(bidInfo)
                }
            }
        }

        if (bidItemsTemp.isNotEmpty()) {
            // Mostrar los In-houses de manera proporcional a su prioridad
            val totalPriority = bidItemsTemp.sumOf { it?.o ?: 0 }
            var accumulatedPriority = 0
            val randomValue = Math.random() * totalPriority

            var selectedInHouse: BidInfo? = null
            for (item in bidItemsTemp) {
                accumulatedPriority += item?.o ?: 0
                if (randomValue <= accumulatedPriority) {
                    selectedInHouse = item
                    break
                }
            }

            selectedInHouse

        } else null

    } catch (ex: Throwable) {
        ErrorReporter.logErrorWithDefaults(
            ex.stackTraceToString(), "GET_IN_HOUSE_INFO_EXCEPTION"
        )
        null
    }
}

/**
 * Loads [adUnit] through the loader that matches its ad format.
 */
internal fun loadAdForFormat(adUnit: AdUnitInfo, context: Context) {
    val type = adUnit.a.mapAdFormat()
    // Any format not listed here does nothing.
    when (type) {
        // BANNER_TYPES
        is AdFormat2.AdaptiveBanner,
        is AdFormat2.Banner2,
        is AdFormat2.CustomBanner,
        is AdFormat2.LargeBanner,
        is AdFormat2.LeaderboardBanner,
        is AdFormat2.RectangleBanner -> CrackleAdView.loader.startAdRequest(context, listOf(type), adUnit)

        // UNIFIED_TYPES
        is AdFormat2.AdaptiveUnified,
        is AdFormat2.CustomUnified,
        is AdFormat2.LargeUnified,
        is AdFormat2.LeaderboardUnified,
        is AdFormat2.RectangleUnified,
        is AdFormat2.Unified -> CrackleAdLoader.adRequester.requestAd(context, listOf(type), adUnit)

        is AdFormat2.NativeAd2 -> CrackleAdLoader.adRequester.requestBannerAd(context, adUnit)
        is AdFormat2.AppOpen -> CrackleAppOpenAd.adWaterfall.startLoad(context, adUnit)
        is AdFormat2.Interstitial2 -> CrackleInterstitialAd.startLoad(context, adUnit)
        is AdFormat2.R -> CrackleRewardedAd.rewardHelper.loadAd(context, adUnit)
        is AdFormat2.RewardedInterstitial -> CrackleRewardedInterstitialAd.sharedLock.loadRewardedAd(context, adUnit)

        else -> {}
    }
}

/**
 * Due only when the unit's g is below 1.0 and at least config.n hours have passed since
 * throttleState.a; for example, n=6 means 21,600,000 ms.
 */
internal fun shouldRefreshConfig(adUnit: AdUnitInfo): Boolean {
    return adUnit.g < 1.0 &&
            (System.currentTimeMillis() - Utils.throttleState.a) >= Utils.config.n * 3600000L
}

/**
 * Verifica si hay AdUnits para el SSP que cubran el precio indicado.
 */
internal fun hasFloorPriceAdUnit(adUnit: AdUnitInfo, context: Context, ssp: String, maxBid: Double): Boolean {
    try {
        // SSPs sin grupos por precio: basta con que haya algún AdUnit
        if (!ADInfoManager.floorPriceSsps.contains<String?>(ssp)) {
            return adUnit.getAdUnitIdsForSsp(context, ssp).isNotEmpty()
        }

        val (sspIds, step, poolId) = getFloorPriceSettings(ssp, adUnit)

        val adUnitIds = sspIds.split(",").filterNot { it.isEmpty() }
        if (adUnitIds.isEmpty()) return false
        // Highest price covered, in cents: 6 IDs with poolId 2 and step 10 cover 30.
        val bids = (adUnitIds.size / poolId) * step // Máximo precio del bid según los AdUnits

        // ceil of the bid
        val ceiledPrice = Math.ceil(maxBid * 100 - 1e-9).toInt()
        return bids >= ceiledPrice

    } catch (ex: Throwable) {
        ErrorReporter.logErrorWithDefaults(
            ex.stackTraceToString(), "IS_FLOOR_PRICE_AD_UNIT_EXCEPTION"
        )
        return false
    }
}
