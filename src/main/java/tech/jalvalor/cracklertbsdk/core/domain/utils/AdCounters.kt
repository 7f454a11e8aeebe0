package tech.jalvalor.cracklertbsdk.core.domain.utils

import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import tech.jalvalor.cracklertbsdk.core.offline.model.OfflineAdRecord

/** The app and publisher the RTB SDK runs for (CrackleRtbSdk.init, setPubId), and what its ads share. */
internal object AdCounters {
    val packageName: AtomicReference<String> = AtomicReference("")
    val pubId: AtomicReference<String> = AtomicReference("")

    /** Ads whose VAST arrived after their load had timed out; the next full-screen load serves the oldest. */
    val offlineAds: MutableList<OfflineAdRecord> = Collections.synchronizedList(mutableListOf())

    /** Native impressions and clicks counted so far. */
    val impressions = AtomicInteger(0)
    val clicks = AtomicInteger(0)

    /** The bid's impression tracker, tagged with the app and publisher it was served to ("" stays ""). */
    fun buildImpressionUrl(tracker: String): String {
        if (tracker.isEmpty()) return tracker
        val separator = if (tracker.contains("?")) "&" else "?"
        return "$tracker${separator}pkg=${packageName.get()}&pub=${pubId.get()}"
    }
}
