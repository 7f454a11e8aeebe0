package tech.jalvalor.core_sdk.ads

internal class AppOpenAdReloadReference(private val receiver: CrackleAppOpenAd) : () -> Unit {
    override fun invoke() {
        // The current time becomes timeoutId, so separate reloads normally get distinct ids.
        CrackleAppOpenAd.startLoad(
            context = receiver.context,
            adUnitConfig = receiver.adUnitInfo,
            timeoutId = System.currentTimeMillis().toString(),
            listener = receiver.listener,
            price = receiver.bidPrice
        )
    }
}
