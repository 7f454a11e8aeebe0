/*
 * Forwards a rewarded ad display event straight to the app listener.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun rewardedAdDisplayed(listener: CrackleAdListener) = listener.onAdDisplayed()
