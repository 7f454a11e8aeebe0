package tech.jalvalor.customadapter.extension

import androidx.annotation.Keep

import com.google.android.gms.ads.AdView

/**
 * Destroys the Crackle ad in the given AdView.
 * If the AdView contains a CrackleAdView at any depth within 5 levels,
 * it will be destroyed.
 */
@Keep
fun AdView.destroyCrackleAd() {
    // Uses the default depth, so ads nested deeper are not found.
    destroyAdInTree()
}
