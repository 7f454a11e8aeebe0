package com.fyber.fairbid

/**
 * Moves the fallback to EXPIRED on expiry. onExpirationCanceled leaves the state unchanged.
 */
class ExpiredStateSetter(private val state: ExchangeFallback) : ExpirationListener {
    override fun onExpired() {
        state.state = ExchangeFallbackState.EXPIRED
    }

    override fun onExpirationCanceled() {}
}
