package com.fyber.fairbid.common.lifecycle

/**
 * Banner display result built from an error
 */
class BannerDisplayResult(error: DisplayResult.Error) : DisplayResult(error) {

    /**
     * Flags this as a banner result so the tracker's banner listener handles it.
     */
    override val isBannerResult: Boolean = true
}
