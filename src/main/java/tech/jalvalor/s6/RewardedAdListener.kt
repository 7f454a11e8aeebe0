/*
 * Turns the Inneractive SDK's fullscreen rewarded ad events into calls on the host's Crackle
 * listeners and revenue callbacks. Both error and dismissal destroy the ad spot before notifying
 * anyone, and a reward can only come from dismissal.
 */
package tech.jalvalor.s6

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import tech.jalvalor.core_sdk.core.SdkCore
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedAdListener(
	private val onPaidImpression: (revenue: Double) -> Unit,
	private val onImpression: () -> Unit,
	private val adListener: CrackleAdListener,
	private val skipReward: Boolean,
	private val rewardListener: CrackleUserRewardListener,
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

	override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
		onImpression()
	}

	/**
	 * A missing data object or price yields 0.0, so onPaidImpression still runs for each such
	 * event.
	 */
	override fun onAdImpression(spot: InneractiveAdSpot?, data: ImpressionData?) = onPaidImpression(
		data?.pricing?.value ?: 0.0
	)

	override fun onAdEnteredErrorState(
		inneractiveAdSpot: InneractiveAdSpot,
		adDisplayError: InneractiveUnitController.AdDisplayError,
	) {
		inneractiveAdSpot.destroy()
		// Reports failure with the fixed code -1 and the SDK's message, then logs it to SdkCore
		// with the Inneractive version.
		adListener.onAdFailedToShow(
			AdsError(
				-1,
				adDisplayError.message.toString(),
			),
		)
		SdkCore.reportSspException("onAdEnteredErrorStateRewarded=${adDisplayError.message}", "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
	}

	override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
		inneractiveAdSpot.destroy()
		adListener.onAdDismissed()
		// The reward follows onAdDismissed and is skipped when skipReward is true; the error path
		// never grants it.
		if (skipReward.not()) {
			rewardListener.onUserRewarded(
				CrackleReward(),
			)
		}
	}

	override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) = Unit

	override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) = Unit

	override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) = adListener.onAdClicked()

}
