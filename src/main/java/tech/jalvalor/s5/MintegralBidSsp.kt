/*
 * Connects the Mintegral bidding SDK to the core SSP contract. Load, bid, show and destroy entry
 * points store or apply the app key as needed, then pass the work to a top-level routine running
 * in the process lifecycle scope on the main thread. Shared state lives in Constants.instance: a
 * one-shot initialized flag that guards initAdapter, a list of pending init callbacks, and three
 * per-format busy flags. getBid sets the busy flags, the is*Supported queries read them, and the
 * show listeners clear them on close or show failure. Native ads are drawn here by inflating the
 * caller's layout, filling it from the Campaign and registering the filled views on the
 * MBBidNativeHandler. Nested listener classes turn SDK callbacks into core listener calls and
 * cache loaded interstitials.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.widget.MBAdChoice
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

class MintegralBidSsp : SSP {

  companion object {
    /**
     * Shared adapter instance. The setter is private, so only code inside this class can replace
     * it.
     */
    var instance = MintegralBidSsp()
      private set
  }

  /**
   * Every call overwrites the key and config and queues its callback. Only the first call flips
   * initialized and launches initAdapter. For example, two back-to-back init calls queue two
   * callbacks but start one initialization.
   */
  override fun init(
    context: Context,
    appKey: String,
    classPath: String,
    crackleInitializationInfo: SettingsSnapshot,
    callback: () -> Unit) {
    Constants.instance.sdkKey = appKey
    Constants.instance.config = classPath
    Constants.instance.pending.add(callback)
    // getAndSet returns the previous value atomically, so two concurrent callers cannot both see
    // false and launch initAdapter twice.
    if (!Constants.instance.initialized.getAndSet(true)) {
      ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
        initAdapter(
          appKey,
          crackleInitializationInfo,
          context,
          this@MintegralBidSsp
        )
      }
    }
  }

  override fun loadInterstitialAd(
    context: Context,
    adUnitId: String,
    ad: CrackleAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    type: Any,
    ssps: Bundle,
    inst: Int,
    sdk: String,
    alias: String) {
    // Uses the key saved by the most recent init call, so the SDK sees the same app key for loads
    // as for initialization.
    context.applyAppKey(Constants.instance.sdkKey)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      // This unqualified call takes a String first, so it does not match this member's
      // Context-first signature and resolves to the top-level loader.
      loadInterstitialAd(adUnitId, type, context, ad, maxValue, inst, sdk, onSSPBidFailed)
    }
  }

  override fun loadAppOpenAd(
    context: Context,
    adUnitId: String,
    crackleAdListener: CrackleAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    type: Any,
    ssps: Bundle,
    inst: Int,
    sdk: String) {
    context.applyAppKey(Constants.instance.sdkKey)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      // Fully qualified so that it reaches the top-level function and not this override of the
      // same name.
      tech.jalvalor.s5.loadAppOpenAd(
        adUnitId,
        type,
        context,
        crackleAdListener,
        this@MintegralBidSsp,
        maxValue,
        inst,
        sdk,
        onSSPBidFailed
      )
    }
  }

  override fun loadRewardedInterstitialAd(
    context: Context,
    adUnitId: String,
    crackleAdListener: CrackleAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    type: Any,
    alias: String,
    ssps: Bundle,
    inst: Int,
    extra: String,
    sdk: String) {
    context.applyAppKey(Constants.instance.sdkKey)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      // Same pattern as the app-open path: the top-level loader also receives this adapter and
      // passes the bid-failure callback on last.
      tech.jalvalor.s5.loadRewardedInterstitialAd(
        adUnitId,
        type,
        context,
        crackleAdListener,
        this@MintegralBidSsp,
        maxValue,
        inst,
        sdk,
        onSSPBidFailed
      )
    }
  }

  /**
   * Banner entry used by loadUnifiedAd. It takes one resolved AdFormat2 instead of a list, and
   * alias travels first to the top-level loadBannerAd.
   */
  fun startBannerLoad(
    context: Context,
    adUnitId: String,
    type: AdFormat2,
    ad: CrackleAdViewAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    tag: Any,
    inst: Int,
    sdk: String,
    alias: String,
  ) {
    context.applyAppKey(Constants.instance.sdkKey)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      // Resolves to the top-level loadBannerAd because the arguments start with a String, not a
      // Context. Both failure callbacks go last, bid failure before show failure.
      loadBannerAd(
        alias,
        adUnitId,
        tag,
        context,
        type,
        ad,
        maxValue,
        inst,
        sdk,
        onSSPBidFailed,
        onSSPShowFailed,
      )
    }
  }

  /**
   * Native counterpart of startBannerLoad. The format and both failure callbacks reach the
   * top-level loadNativeAd in that function's own argument order.
   */
  fun startNativeLoad(
    context: Context,
    adUnitId: String,
    type: AdFormat2,
    ad: CrackleAdViewAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    tag: Any,
    inst: Int,
    sdk: String,
    alias: String,
  ) {
    context.applyAppKey(Constants.instance.sdkKey)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      loadNativeAd(
        alias,
        adUnitId,
        tag,
        context,
        ad,
        maxValue,
        type,
        inst,
        sdk,
        onSSPBidFailed,
        onSSPShowFailed,
      )
    }
  }

  /**
   * Empty body. Banners in this class load through loadUnifiedAd and startBannerLoad instead.
   */
  override fun loadBannerAd(
    context: Context,
    adUnitId: String,
    sizes: List<AdFormat2>,
    ad: CrackleAdViewAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    tag: Any,
    ssps: Bundle,
    inst: Int,
    isUnified: Boolean,
    sdk: String,
    alias: String
  ) {
  }


  /**
   * Unlike the other loaders, sspId is forwarded in the inst position, and alias is forwarded too.
   */
  override fun loadRewardedAd(
    context: Context,
    adUnitId: String,
    ad: CrackleAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    type: Any,
    extra: String,
    prefetch: Bundle,
    sspId: Int,
    adSize: String,
    alias: String
  ) {
    context.applyAppKey(Constants.instance.sdkKey)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      tech.jalvalor.s5.loadRewardedAd(adUnitId, type, context, ad, this@MintegralBidSsp, maxValue, sspId, alias, onSSPBidFailed)
    }
  }

  /**
   * A non-empty paid selects the native path and serves as its ad unit id; otherwise the banner
   * path uses adUnitId. Example: with paid empty and isUnified true, the format becomes
   * AdFormat2.U. With isUnified false it becomes adFormat[0], which throws on an empty list (the
   * native branch always reads adFormat[0]). Arguments are positional: adSize fills the callee's
   * sdk parameter and sdk fills its alias.
   */
  override fun loadUnifiedAd(
    context: Context,
    adUnitId: String,
    adFormat: List<AdFormat2>,
    crackleAdViewAdListener: CrackleAdViewAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    tag: Any,
    ssps: Bundle,
    inst: Int,
    isUnified: Boolean,
    adSize: String,
    paid: String,
    sdk: String
  ) {
    if (paid.isNotEmpty())
      startNativeLoad(
        context,
        paid,
        adFormat[0],
        crackleAdViewAdListener,
        onSSPShowFailed,
        onSSPBidFailed,
        maxValue,
        tag,
        inst,
        adSize,
        sdk
      )
    else
      startBannerLoad(
        context,
        adUnitId,
        if (isUnified) AdFormat2.U() else adFormat[0],
        crackleAdViewAdListener,
        onSSPShowFailed,
        onSSPBidFailed,
        maxValue,
        tag,
        inst,
        adSize,
        sdk,
      )
  }

  /**
   * Empty body. Native ads in this class load through loadUnifiedAd and startNativeLoad.
   */
  override fun loadNativeAd(
    context: Context,
    adUnitId: String,
    ad: CrackleAdViewAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    maxValue: Double,
    type: Any,
    ssps: Bundle,
    inst: Int,
    sdk: String,
    alias: String) {
  }

  /**
   * The activity is not forwarded. rewardedShowCoroutine receives the loaded ad object, the
   * listeners and the show-failure callback.
   */
  override fun showRewardedAd(
    activity: Activity,
    ad: Any,
    crackleAdListener: CrackleAdListener,
    crackleUserRewardListener: CrackleUserRewardListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    inst: Int) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      rewardedShowCoroutine(
        ad,
        crackleAdListener,
        this@MintegralBidSsp,
        onSSPShowFailed,
        crackleUserRewardListener
      )
    }
  }

  /**
   * Same dispatch as showRewardedAd, but without a reward listener.
   */
  override fun showInterstitialAd(
    activity: Activity,
    ad: Any,
    crackleAdListener: CrackleAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    inst: Int) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      interstitialShowCoroutine(
        ad,
        crackleAdListener,
        this@MintegralBidSsp,
        onSSPShowFailed,
      )
    }
  }


  /**
   * The only show path that passes the Activity on, here to showSplashAd.
   */
  override fun showAppOpenAd(
    activity: Activity,
    ad: Any,
    crackleAdListener: CrackleAdListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      showSplashAd(
        ad,
        activity,
        crackleAdListener,
        this@MintegralBidSsp,
        onSSPShowFailed
      )
    }
  }

  override fun showRewardedInterstitialAd(
    activity: Activity,
    ad: Any,
    crackleAdListener: CrackleAdListener,
    crackleUserRewardListener: CrackleUserRewardListener,
    onSSPShowFailed: () -> Unit,
    onSSPBidFailed: (Double) -> Unit,
    inst: Int) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      rewardedInterstitialShowCoroutine(
        ad,
        crackleAdListener,
        this@MintegralBidSsp,
        onSSPShowFailed,
        crackleUserRewardListener
      )
    }
  }

  /**
   * Inflates the binder's layout into a full-size root FrameLayout and fills each view whose id is
   * not -1 from the Campaign. It registers filled views on the handler and overlays an MBAdChoice
   * at the top end. If ad.ad is not a Campaign, or anything outside the per-view try blocks
   * throws, an empty FrameLayout comes back instead. That includes a ClassCastException when
   * adLoader is not an MBBidNativeHandler.
   */
  override fun showNativeAd(
    context: Context,
    ad: CrackleNativeAd,
    crackleNativeAdViewBinder: CrackleNativeAdViewBinder
  ): ViewGroup {
    try {
      val fullAd = ad.ad
      (ad.adLoader as MBBidNativeHandler).let { ref ->
        if (fullAd is Campaign) {
          // The label layout lets the icon branch register the whole root through this@layout.
          return FrameLayout(context).apply layout@{
            layoutParams =
              FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Inflating with a null parent drops the layout_* attributes of the XML root, so the
            // root takes FrameLayout's default params when it is added below.
            LayoutInflater.from(context)
              .inflate(crackleNativeAdViewBinder.layoutResourceId, null)
              .apply {
                // Created first so every branch can see it, but added last so it sits above the ad
                // content.
                val mbAdChoice = MBAdChoice(context)
                mbAdChoice.setCampaign(fullAd)
                mbAdChoice.layoutParams = FrameLayout.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.TOP or Gravity.END }
                // -1 means the binder has no such view, so the whole section is skipped.
                if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                  try {
                    // findViewById may return null here. The video branch then skips adding
                    // through ?., while the image branches throw on !! into the catch below.
                    findViewById<FrameLayout?>(
                      crackleNativeAdViewBinder.mediaContentViewGroupId
                    ).also { mediaContainer ->
                      if (fullAd.videoLength != 0) {
                        // Media priority: video when videoLength is non-zero, then the image URL,
                        // then bigDrawable. If none applies, the container keeps its current
                        // children.
                        MBMediaView(context).also { mbMediaView ->
                          mbMediaView.setNativeAd(fullAd)
                          mediaContainer?.removeAllViews()
                          mediaContainer?.addView(mbMediaView)
                        }
                      } else if (fullAd.imageUrl.isNotEmpty()) {
                        ImageView(context).apply {
                          loadImage(
                            this,
                            fullAd.imageUrl
                          )
                          mediaContainer!!.removeAllViews()
                          mediaContainer.addView(this)
                        }
                      } else if (fullAd.bigDrawable != null) {
                        ImageView(context).apply {
                          setImageDrawable(fullAd.bigDrawable)
                          mediaContainer!!.removeAllViews()
                          mediaContainer.addView(this)
                        }
                      }
                      // Registers the container even when no media branch added anything.
                      ref.registerView(mediaContainer, fullAd)
                    }
                  } catch (e: Throwable) {
                    // A failure in one section is reported with the fixed tag string, and the
                    // remaining sections still run.
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                  try {
                    // A URL icon loads asynchronously through loadImage, while a drawable is set
                    // right away. Either way the whole root is registered, not just the icon.
                    findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!.run {
                      if (fullAd.iconUrl.isNotEmpty()) {
                        loadImage(
                          this,
                          fullAd.iconUrl
                        )
                        ref.registerView(this@layout, fullAd)
                      } else if (fullAd.iconDrawable != null) {
                        setImageDrawable(fullAd.iconDrawable)
                        ref.registerView(this@layout, fullAd)
                      } else {
                        visibility = View.GONE
                      }
                    }
                  } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) {
                  try {
                    findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)!!.run group@{
                      // Only ratings from 3 to 5 inclusive are drawn. For example, 4.5 shows a
                      // small five-star bar filled to 4.5, while 2.0 hides the container with
                      // GONE.
                      if (fullAd.rating.toFloat() in 3.0f..5.0f) {
                        RatingBar(
                          context,
                          null,
                          android.R.attr.ratingBarStyleSmall
                        ).run {
                          numStars = 5
                          rating = fullAd.rating.toFloat()
                          // RatingBar is not a ViewGroup, so removeAllViews and addView resolve to
                          // the outer group and add this bar to it.
                          removeAllViews()
                          addView(this)
                          ref.registerView(this@group, fullAd)
                        }
                      } else {
                        visibility = View.GONE
                      }
                    }
                  } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                  try {
                    findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!.run {
                      // An empty appName hides the headline instead of leaving a blank line.
                      if (fullAd.appName.isEmpty()) {
                        visibility = View.GONE
                      } else {
                        text = fullAd.appName
                        ref.registerView(this, fullAd)
                      }
                    }
                  } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                  try {
                    findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!.run {
                      if (fullAd.appDesc.isEmpty()) {
                        visibility = View.GONE
                      } else {
                        text = fullAd.appDesc
                        ref.registerView(this, fullAd)
                      }
                    }
                  } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                  try {
                    findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!.run {
                      // A CTA that is not a TextView is only registered. A TextView CTA (Button
                      // included) also gets the adCall text. With no adCall the CTA becomes
                      // INVISIBLE, which keeps its space, unlike the GONE used by the other
                      // sections.
                      if (this !is TextView && fullAd.adCall != null && !fullAd.adCall.isEmpty()) {
                        ref.registerView(this, fullAd)
                      } else if (this is TextView && fullAd.adCall != null && !fullAd.adCall.isEmpty()) {
                        text = fullAd.adCall
                        ref.registerView(this, fullAd)
                      } else {
                        visibility = View.INVISIBLE
                      }
                    }
                  } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                  try {
                    findViewById<TextView>(
                      crackleNativeAdViewBinder.advertiserTextViewId
                    ).run {
                      // The advertiser view is always hidden, whatever the campaign holds.
                      visibility = View.GONE
                    }
                  } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
                  }
                }
                // The inflated View has no removeAllViews, so these calls run on the root
                // FrameLayout. It is cleared, then gets the content, then the AdChoice, which
                // bringToFront keeps on top.
                removeAllViews()
                addView(this)
                addView(mbAdChoice)
                mbAdChoice.bringToFront()
              }
          }
        }
      }
    } catch (e: Throwable) {
      SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
    // Reached only when the Campaign branch did not return.
    return FrameLayout(context)
  }

  /**
   * Does not build views. It registers the caller's container with the given clickable views on
   * the handler. It returns a new empty FrameLayout whether or not registration happened.
   */
  override fun showMaxNativeAd(
    context: Context,
    ad: CrackleNativeAd,
    view: View?,
    container: ViewGroup,
    starRatingView: View?,
    clickableViews: List<View>): ViewGroup {
    try {
      val campaign = ad.ad
      val ref = ad.adLoader
      if (campaign is Campaign && ref is MBBidNativeHandler) {
        ref.registerView(container, clickableViews, campaign)
      } else {
        // A wrong ad or loader type is reported with the ad's string form, and no exception is
        // thrown.
        SdkCore.reportSspException("adMaxNative=$ad", "ssp=s5&core=1.1.6&av=1.1.6.0")
      }
    } catch (e: Throwable) {
      SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
    return FrameLayout(context)
  }

  /**
   * Starts getImageBitmap on the IO dispatcher and returns at once, so the image arrives after
   * this call.
   */
  fun loadImage(image: ImageView, path: String) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
      getImageBitmap(path, image)
    }
  }

  /**
   * The per-format busy flag works as a single-flight gate. If the flag for I, R or AO is already
   * true, the call fails at once with code -2. Otherwise the flag is set before the launch, so a
   * second bid for the same format is refused until a listener clears it. Every other format
   * always passes, because getFormatFlag returns false for it.
   */
  override fun getBid(
    context: Context,
    adUnitId: String,
    adFormat: AdFormat2,
    maxFloor: Double,
    placementId: String,
    bidFlag: Boolean,
    config: String,
    crackleInAppListener: InAppListener
  ) {
    if (getFormatFlag(adFormat)) {
      crackleInAppListener.onAdError(AdsError(-2, "Has no bid"))
      return
    }
    context.applyAppKey(Constants.instance.sdkKey)
    // Set on the caller's thread before the coroutine starts, so the check above sees it for any
    // later call.
    setFormatFlag(adFormat, true)
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      tech.jalvalor.s5.getBid(
        adUnitId,
        context,
        adFormat,
        placementId,
        maxFloor,
        this@MintegralBidSsp,
        bidFlag,
        crackleInAppListener
      )
    }
  }

  /**
   * Dispatches to the main thread; the banner object is passed through untyped.
   */
  override fun destroyBannerAd(bannerAd: Any) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      destroyBannerAdCoroutine(bannerAd)
    }
  }

  /**
   * Releases the bid handler behind a native ad. A loader of any other type is only reported.
   */
  override fun destroyNativeAd(ad: CrackleNativeAd) {
    try {
      val adLoader = ad.adLoader
      if (adLoader is MBBidNativeHandler)
        adLoader.bidRelease()
      else {
        SdkCore.reportSspException("adDestroyNative=$ad", "ssp=s5&core=1.1.6&av=1.1.6.0")
      }
    } catch (e: Throwable) {
      SdkCore.reportSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
  }

  fun setFormatFlag(
    type: AdFormat2,
    value: Boolean,
  ) {
    when (type) {
      is AdFormat2.I -> {
        Constants.instance.loading.set(value)
      }

      is AdFormat2.R -> {
        Constants.instance.started.set(value)
      }

      is AdFormat2.AO -> {
        Constants.instance.ready.set(value)
      }

      else -> {

      }
    }
  }

  /**
   * Returns false for formats without a flag, so getBid never blocks them.
   */
  fun getFormatFlag(
    type: AdFormat2,
  ): Boolean {
    return when (type) {
      is AdFormat2.I -> {
        Constants.instance.loading.get()
      }

      is AdFormat2.R -> {
        Constants.instance.started.get()
      }

      is AdFormat2.AO -> {
        Constants.instance.ready.get()
      }

      else -> {
        false
      }
    }
  }

  /**
   * attempt defaults to 0 and goes to runRetryInit together with the previous result, which may be
   * null.
   */
  fun retryInit(
    context: Context,
    appKey: String,
    initResult: Boolean?,
    attempt: Int = 0
  ) {
    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
      runRetryInit(
        attempt,
        appKey,
        context,
        initResult,
        this@MintegralBidSsp,
      )
    }
  }

  /**
   * Maps each format to BannerSize with width and height as the last two values. For example, LB
   * and LU give 320 by 90, CB and CU use their own w and h, and unknown formats fall back to 320
   * by 50.
   */
  fun bannerSize(type: AdFormat2) = when (type) {
    is AdFormat2.B, is AdFormat2.U -> BannerSize(4, 320, 50)
    is AdFormat2.LB, is AdFormat2.LU -> BannerSize(1, 320, 90)
    // Matched by equality instead of is, so only the exact RB and RU values hit this branch.
    AdFormat2.RB, AdFormat2.RU -> BannerSize(2, 300, 250)
    AdFormat2.LeB, AdFormat2.LeU -> BannerSize(3, 728, 90)
    is AdFormat2.CB -> BannerSize(5, type.w, type.h)
    is AdFormat2.CU -> BannerSize(5, type.w, type.h)
    else -> BannerSize(4, 320, 50)
  }

  /**
   * Shared error value with code -1.
   */
  fun internalError() = AdsError(-1, "Internal Error")

  override fun isRewardedInterstitialSupported() = false

  override fun canSetFloorPrice() = false

  override fun isBidSupported() = true

  /**
   * Reports app open as unsupported while the AO busy flag is set.
   */
  override fun isAppOpenSupported() = !Constants.instance.ready.get()

  override fun isAdAttributionEnabled() = true

  /**
   * Adapter name passed to cacheAd and into every CrackleNativeAd built here.
   */
  override val name: String get() = "5"

  override fun isNativeAdSupported() = true

  override fun canPassKeyValueInReporting() = false

  /**
   * Reports rewarded as unsupported while the R busy flag is set.
   */
  override fun isRewardedSupported() = !Constants.instance.started.get()

  override fun registerWebView(webView: WebView) {

  }

  override fun isCachingSupported() = true

  override fun isInterstitialSupported() = !Constants.instance.loading.get()

  override fun isFSNSupported() = false

  /**
   * Exactly ten banner formats are accepted, which matches the set that bannerSize maps
   * explicitly.
   */
  override fun isBannerAdSupported(adFormat: AdFormat2) =
    adFormat is AdFormat2.B || adFormat is AdFormat2.U || adFormat is AdFormat2.LB || adFormat is AdFormat2.LU || adFormat is AdFormat2.RB || adFormat is AdFormat2.RU || adFormat is AdFormat2.CB || adFormat is AdFormat2.CU || adFormat is AdFormat2.LeB || adFormat is AdFormat2.LeU

  /**
   * Rounds half up for positive values. For example, 3 at density 1.5 gives 4.5 + 0.5 = 5.0, which
   * becomes 5.
   */
  fun toPx(context: Context, value: Float): Int =
    (value * context.resources.displayMetrics.density + 0.5f).toInt()

  /**
   * The media view follows the same priority as showNativeAd: video, then image URL, then
   * drawable, else null. The final flag is true exactly when videoLength is non-zero. Building
   * views here means a Context able to create views is needed.
   */
  fun createNativeAd(
    campaign: Campaign,
    bid: MBBidNativeHandler,
    context: Context
  ) = CrackleNativeAd(
    campaign,
    name,
    bid,
    campaign.appName,
    campaign.appDesc,
    campaign.adCall,
    campaign.rating,
    null,
    null,
    Uri.parse(campaign.iconUrl),
    campaign.iconDrawable,
    Uri.parse(campaign.imageUrl),
    campaign.bigDrawable,
    if (campaign.videoLength != 0) MBMediaView(context).apply {
      setNativeAd(campaign)
    } else if (campaign.imageUrl.isNotEmpty()) ImageView(context).apply {
      loadImage(
        this,
        campaign.imageUrl
      )
    } else if (campaign.bigDrawable != null) ImageView(context).apply {
      setImageDrawable(campaign.bigDrawable)
    } else null,
    null,
    campaign.videoLength != 0,
  )

  class InterstitialLoadListener(
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralBidSsp,
    private val handler: MBBidNewInterstitialHandler,
    private val ttl: Int,
    private val placement: String,
    private val onPriceLoaded: (Double) -> Unit,
    private val listener: CrackleAdListener,
  ) : NewInterstitialListener {
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
      val loadedAd = CrackleAd(
        price,
        0,
        0
      )
      SdkCore.cacheAd(
        context.applicationContext,
        adapter.name,
        AdFormat2.I,
        handler,
        ttl.takeIf { it > 0 } ?: 230,
        placement,
        loadedAd,
        ""
      )
      // onPriceLoaded gets the price divided by 1000, while the listener gets the raw value. For
      // example, 1500.0 sends 1.5 and 1500.0.
      onPriceLoaded(price / 1000.0)
      listener.onAdLoaded(price)
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
      // Clears a busy flag and the handler's video cache before reporting the failure with code 0.
      // A null message becomes empty.
      Constants.loading.set(false)
      handler.clearVideoCache()
      listener.onAdFailedToLoad(AdsError(0, errorMsg ?: ""))
    }

    // Show-phase callbacks stay empty in this load listener; InterstitialVideoListener handles
    // them.
    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }

    override fun onAdShow(ids: MBridgeIds?) {
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {

    }

    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onAdClicked(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
    }
  }

  /**
   * Show-phase listener. handler is typed Any and cast only on failure or close, so a
   * non-interstitial handler throws ClassCastException there.
   */
  class InterstitialVideoListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val handler: Any
  ) : NewInterstitialListener {

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadFail(ids: MBridgeIds?, errorMessage: String?) {}

    override fun onAdShow(ids: MBridgeIds?) {
      // onShown runs before the core listener hears about the display.
      onShown()
      listener.onAdDisplayed()
    }

    override fun onShowFail(ids: MBridgeIds?, errorMessage: String?) {
      // Clears the interstitial busy flag so a new interstitial bid is accepted, then frees the
      // video cache.
      Constants.instance.loading.set(false)
      (handler as MBBidNewInterstitialHandler).clearVideoCache()
      listener.onAdFailedToShow(AdsError(0, errorMessage.orEmpty()))
      AdController.reportSspException("onShowFailInterstitial=$errorMessage", "ssp=s5&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdClicked(ids: MBridgeIds?) {
      listener.onAdClicked()
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    /**
     * Closing does the same cleanup as a show failure, then reports the dismissal.
     */
    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
      Constants.instance.loading.set(false)
      (handler as MBBidNewInterstitialHandler).clearVideoCache()
      listener.onAdDismissed()
    }
  }

  /**
   * ref.element is read only when an impression is logged, so a key stored after this listener is
   * built is still used.
   */
  class NativeLoadListener(
    private val listener: CrackleAdViewAdListener,
    private val handler: MBBidNativeHandler,
    private val ref: Ref.ObjectRef<String>,
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralBidSsp,
    private val adType: AdFormat2,
    private val ttl: Int,
    private val placement: String,
    private val onPriceLoaded: (Double) -> Unit,
    private val onImpression: () -> Unit,
  ) : NativeListener.NativeAdListener {
    override fun onAdLoaded(campaigns: MutableList<Campaign>?, template: Int) {
    }

    override fun onAdLoadError(errorMsg: String?) {
      // Releases the handler before reporting the load error with code 0.
      handler.bidRelease()
      listener.onAdFailedToLoad(AdsError(0, errorMsg ?: ""))
    }

    override fun onAdClick(campaign: Campaign?) {
      listener.onAdClicked()
    }

    override fun onLoggingImpression(adSourceType: Int) {
      // Drops the cached entry before onImpression runs, so a shown native ad is not served again
      // from the cache.
      SdkCore.removeCachedAd(ref.element)
      onImpression()
    }

    override fun onAdFramesLoaded(frames: MutableList<Frame>?) {
    }

  }

  /**
   * Wraps a CrackleAdListener for rewarded shows. On show failure or dismissal it clears the R
   * busy flag and the handler's video cache. adObj must be an MBBidRewardVideoHandler.
   */
  class RewardedAdListener2(
    private val listener: CrackleAdListener,
    private val adObj: Any,
    private val onShown: () -> Unit
  ) : CrackleAdListener {

    override fun onAdLoaded(loadTime: Double) {}

    override fun onAdFailedToLoad(adsError: AdsError) {}

    override fun onAdDisplayed() {
      onShown()
      listener.onAdDisplayed()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
      Constants.instance.started.set(false)
      (adObj as MBBidRewardVideoHandler).clearVideoCache()
      listener.onAdFailedToShow(adsError)
      AdController.reportSspException("onShowFailRewarded=${adsError.message}", "ssp=s5&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdClicked() {
      listener.onAdClicked()
    }

    override fun onAdDismissed() {
      Constants.instance.started.set(false)
      (adObj as MBBidRewardVideoHandler).clearVideoCache()
      listener.onAdDismissed()
    }
  }

  /**
   * Same cleanup as RewardedAdListener2, with its own report tag. It also clears the rewarded busy
   * flag, so a rewarded-interstitial close frees the next rewarded bid.
   */
  class RewardedInterstitialAdListener(
    private val listener: CrackleAdListener,
    private val adObj: Any,
    private val onShown: () -> Unit
  ) : CrackleAdListener {

    override fun onAdLoaded(loadTime: Double) {}

    override fun onAdFailedToLoad(adsError: AdsError) {}

    override fun onAdDisplayed() {
      onShown()
      listener.onAdDisplayed()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
      Constants.instance.started.set(false)
      (adObj as MBBidRewardVideoHandler).clearVideoCache()
      listener.onAdFailedToShow(adsError)
      AdController.reportSspException("onShowFailRewardedInterstitial=${adsError.message}", "ssp=s5&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdClicked() {
      listener.onAdClicked()
    }

    override fun onAdDismissed() {
      Constants.instance.started.set(false)
      (adObj as MBBidRewardVideoHandler).clearVideoCache()
      listener.onAdDismissed()
    }
  }
}
