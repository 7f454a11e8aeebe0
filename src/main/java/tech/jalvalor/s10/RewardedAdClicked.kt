/*
 * Forwards a rewarded ad click straight to the app listener.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun rewardedAdClicked(listener: CrackleAdListener) = listener.onAdClicked()
