/*
 * Forwards a rewarded-ad click to the listener when run as a suspend function; the scope argument
 * is unused.
 */
package tech.jalvalor.ironsource

import kotlinx.coroutines.CoroutineScope

import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedClickedAction(
    private val listener: CrackleAdListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.onAdClicked()
    }
}
