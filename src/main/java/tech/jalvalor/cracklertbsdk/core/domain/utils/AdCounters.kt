package tech.jalvalor.cracklertbsdk.core.domain.utils

import java.util.concurrent.atomic.AtomicReference

/** The app and publisher the RTB SDK runs for (CrackleRtbSdk.init, setPubId). */
internal object AdCounters {
    val packageName: AtomicReference<String> = AtomicReference("")
    val pubId: AtomicReference<String> = AtomicReference("")
}
