package tech.jalvalor.core_sdk.ads

internal class AppOpenAdReloadReference(private val receiver: CrackleAppOpenAd) : () -> Unit {
    override fun invoke() {
        // The current time becomes adRequestId, so separate reloads normally get distinct ids.
        AdWaterfallLoader.startLoad(
            context = receiver.context,
            adUnitInfo = receiver.adUnitInfo,
            adRequestId = System.currentTimeMillis().toString(),
            adsListener = receiver.listener,
            ecpm = receiver.bidPrice
        )
    }
}
