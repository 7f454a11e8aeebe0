/*
 * Forwards a rewarded ad dismissal straight to the app listener.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun rewardedAdDismissed(listener: CrackleAdListener) = listener.onAdDismissed()
