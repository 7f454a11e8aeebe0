/*
 * Drives the countdown on a full-screen ad activity. A one-second CountDownTimer writes the
 * remaining time into the activity and the timer label, and at zero turns that label into a bold
 * close mark whose click dismisses the ad. The activity's timerView is lateinit, so each step
 * reads it through timerViewOrNull and logs an error instead of throwing when it is not set.
 */
package tech.jalvalor.core_sdk.ads

import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.core.ErrorReporter

class FullScreenCountdownTimer(
    private val activity: CrackleFullScreenActivity,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        activity.remainingTimeMillis = millisUntilFinished
        // Shown seconds are whole seconds plus one: 4500 ms and 4000 ms both show 5, and 999 ms
        // shows 1.
        timerViewOrNull()?.let { textView ->
            val seconds = (millisUntilFinished / 1000 + 1).toInt()
            textView.text = activity.getString(R.string.b, seconds)
        } ?: ErrorReporter
            .logErrorWithDefaults("onTick NOT INITIALIZED", "onTick_EXCEPTION")
    }

    override fun onFinish() {
        activity.remainingTimeMillis = 0
        timerViewOrNull()?.let { textView ->
            textView.text = "\u2715"
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            textView.setTypeface(Typeface.DEFAULT_BOLD)
            textView.setOnClickListener { view -> onCloseClicked(activity, view) }
        } ?: ErrorReporter
            .logErrorWithDefaults("onFinish NOT INITIALIZED", "onFinish_EXCEPTION")
    }

    /**
     * Returns the activity's timer view, or null while its lateinit property is not set yet.
     */
    private fun timerViewOrNull(): TextView? =
        try {
            activity.timerView
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

    companion object {
        /**
         * Handles the click event on the close button.
         */
        private fun onCloseClicked(
            activity: CrackleFullScreenActivity,
            view: View
        ) {
            CrackleFullScreenActivity.crackleAdListener?.onAdDismissed()

            // Closing also fires onUserRewarded with a default CrackleReward, after onAdDismissed
            // and before the activity finishes.
            CrackleFullScreenActivity.crackleUserRewardListener?.onUserRewarded(CrackleReward())
            activity.finish()
        }
    }
}
