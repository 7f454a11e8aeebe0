/*
 * Activates OMID, records whether it became active in CrackleRtbSdk.ready, and swallows any
 * throwable.
 */
package tech.jalvalor.cracklertbsdk

import android.content.Context
import com.iab.omid.library.crackletech.Omid

fun activateOmid(context: Context) {
    try {
        Omid.activate(context)
        CrackleRtbSdk.ready.set(Omid.isActive())
    } catch (_: Throwable) {

    }
}
