/*
 * Keeps one executor, fetched from ExecutorHolder on first access to the object, beside a public
 * interstitial load entry point and an internal variant taking a LoadListener.
 */
package com.unity3d.ironsourceads.interstitial

import com.ironsource.ExecutorHolder
import com.ironsource.LoadListener
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic

object InterstitialAdLoader {

    private val executor: Executor = ExecutorHolder.instance.executor()

    @JvmStatic
    fun loadAd(request: InterstitialAdRequest, listener: InterstitialAdLoaderListener) {
    }

    internal fun internalLoadAd(executor: Executor, loadListener: LoadListener) {
    }
}
