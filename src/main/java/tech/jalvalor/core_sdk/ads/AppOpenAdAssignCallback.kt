/*
 * Stores a delivered cached ad on its app-open ad, overwriting any previous one.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd2

internal class AppOpenAdAssignCallback(private val appOpenAd: CrackleAppOpenAd) :
    (CachedAd2) -> Unit {
    override fun invoke(cachedAd: CachedAd2) {
        appOpenAd.cachedAd = cachedAd
    }
}
