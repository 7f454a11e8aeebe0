/*
 * Shows an already-built ad view full screen, with a circular countdown badge in the top-start
 * corner. Everything it needs comes from companion fields that must be set before the activity
 * starts: the view, listeners, duration, ad to destroy and SSP name. onCreate mounts the view and
 * reports onAdDisplayed. The timer runs while the activity is resumed and is cancelled on pause
 * and on destroy. onDestroy hands a native ad back to its SSP for destruction.
 */
package tech.jalvalor.core_sdk.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import java.lang.ref.WeakReference
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

@Keep
class CrackleFullScreenActivity : Activity() {
    private var countDownTimer: CountDownTimer? = null
    internal lateinit var timerView: TextView
    /**
     * Strong copy taken in onCreate, so the ad is still reachable at onDestroy even if the weak
     * reference has been cleared.
     */
    private var adToDestroyAny: Any? = null
    internal var remainingTimeMillis: Long = 0

    private fun startTimer() {
        try {
            // Cancelling first keeps a single timer running when this is called again from
            // onResume.
            countDownTimer?.cancel()
            countDownTimer = FullScreenCountdownTimer(this, remainingTimeMillis).start()
        } catch (exception: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                exception.stackTraceToString(),
                "FULL_SCREEN_START_TIMER_EXCEPTION"
            )

            // If the timer cannot start, the ad is closed as dismissed and the user is still
            // rewarded.
            crackleAdListener?.onAdDismissed()
            crackleUserRewardListener?.onUserRewarded(CrackleReward())
            finish()
        }
    }

    @SuppressLint
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            adToDestroyAny = adToDestroy?.get()
            // Converts the duration from seconds to milliseconds, e.g. 5 gives 5000. The Long
            // multiplier avoids Int overflow.
            remainingTimeMillis = adDurationInSec * 1000L

            val root = FrameLayout(this)

            val adView: View? = adViewReference?.get()
            // The view is only weakly held and may already be collected, which is reported as a
            // show failure.
            if (adView == null) {
                crackleAdListener?.onAdFailedToShow(AdErrors.internalError)
                finish()
                return
            }

            (adView.parent as? ViewGroup)?.removeView(adView)
            // The view is first removed from any previous parent, since a view can be added to
            // only one parent.
            root.addView(adView)

            val dp = { v: Float ->
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    v,
                    resources.displayMetrics
                ).toInt()
            }

            // The badge is a 30dp circle, inset 8dp from the start edge and 12dp from the top.
            val size = dp(30f)
            val marginStart = dp(8f)
            val marginTop = dp(12f)

            timerView = TextView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    size,
                    size,
                    Gravity.TOP or Gravity.START
                ).apply {
                    setMarginStart(marginStart)
                    topMargin = marginTop
                }

                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.WHITE)
                }

                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                elevation = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    resources.displayMetrics
                )
                setShadowLayer(6f, 0f, 4f, Color.WHITE)
            }
            root.addView(timerView)
            setContentView(root)
        } catch (th: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                th.stackTraceToString(),
                "FULL_SCREEN_ON_CREATE_EXCEPTION"
            )
            crackleAdListener?.onAdFailedToShow(AdErrors.internalError)
            finish()
            return
        }

        // Sent only after the content view is set, so failures above never report a display.
        crackleAdListener?.onAdDisplayed()
        startTimer()
    }

    override fun onDestroy() {
        try {
            countDownTimer?.cancel()

            if (this.adToDestroyAny is CrackleNativeAd) {
                // Skipped when sspName is null or has no entry in sspMap.
                AdCacheManager.sspMap[sspName]?.destroyNativeAd(adToDestroyAny as CrackleNativeAd)
            }
        } catch (exception: Throwable) {
            ErrorReporter.logErrorWithDefaults(
                exception.stackTraceToString(),
                "FULL_SCREEN_ON_DESTROY_EXCEPTION"
            )
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Restarts only while time remains, so a zero duration never starts the timer here.
        if (remainingTimeMillis > 0) {
            startTimer()
        }
    }

    /**
     * Left empty so the back key does not close the activity.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        //disable back button
    }

    companion object {
        @JvmField
        var adViewReference: WeakReference<ViewGroup>? = null
        @JvmField
        var crackleAdListener: CrackleAdListener? = null
        @JvmField
        var crackleUserRewardListener: CrackleUserRewardListener? = null
        @JvmField
        var adDurationInSec: Int = 0
        @JvmField
        var adToDestroy: WeakReference<Any>? = null
        @JvmField
        var sspName: String? = null
    }
}
