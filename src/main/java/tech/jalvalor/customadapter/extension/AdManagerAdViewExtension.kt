package tech.jalvalor.customadapter.extension

import androidx.annotation.Keep

import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Destroys the Crackle ad in the given AdManagerAdView.
 * If the AdManagerAdView contains a CrackleAdView at any depth within 5 levels,
 * it will be destroyed.
 */
@Keep
fun AdManagerAdView.destroyCrackleAd() {
    // Uses the default depth, so ads nested deeper are not found.
    destroyAdInTree()
}
