/*
 * Keeps one executor, fetched from ExecutorHolder on first access to the object, next to a public
 * banner load entry point and an internal variant taking a LoadListener.
 */
package com.unity3d.ironsourceads.banner

import com.ironsource.ExecutorHolder
import com.ironsource.LoadListener
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic

object BannerAdLoader {

    private val executor: Executor = ExecutorHolder.instance.executor()

    @JvmStatic
    fun loadAd(request: BannerAdRequest, listener: BannerAdLoaderListener) {
    }

    internal fun internalLoadAd(executor: Executor, loadListener: LoadListener) {
    }
}
