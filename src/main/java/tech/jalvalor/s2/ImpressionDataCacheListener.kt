package tech.jalvalor.s2

import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/**
 * Impressions with no auction id are ignored, and a callback is removed once it has run.
 */
internal class ImpressionDataCacheListener : LevelPlayImpressionDataListener {
    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Runs and then drops the callback registered for this auction
        impressionData.auctionId?.let { id ->
            LevelPlaySsp.cache[id]?.invoke()
            LevelPlaySsp.cache.remove(id)
        }
    }
}
