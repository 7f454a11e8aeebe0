/*
 * Shows snackbars that report and toggle match and series notification state, and builds the key
 * strings for those states. toggleMatchNotification and toggleSeriesReminder first change state
 * through MatchesNotificationManager and then show a status snackbar. Tapping that snackbar's
 * button, or dismissing it, can lead to a follow-up such as offering to join or leave the series
 * or undoing the change. createSnackbarBinding stores each new Snackbar in the shared
 * currentSnackbar, which the display methods then show, so every new snackbar replaces the
 * reference to the previous one.
 */
package one.cricket.app.messaging.util

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import one.cricket.app.MyApplication
import one.cricket.app.R
import one.cricket.app.StaticHelper
import one.cricket.app.databinding.MatchNotificationStatusSnackbarBinding
import one.cricket.app.messaging.MatchesNotificationManager
import one.cricket.app.messaging.model.MatchNotificationData

object MatchNotificationUtil {
    /**
     * Written only by createSnackbarBinding, so that method must run before this field is shown or
     * given callbacks.
     */
    private var currentSnackbar: Snackbar? = null
    /**
     * Chooses the message and button from three flags. With isMatchNotification false it reports
     * series state, and the button is hidden only when isSeries is true. With isMatchNotification
     * true and isPrompt false it reports a match reminder with no button and adds a dismiss
     * callback. With isMatchNotification true and isPrompt true it offers a series action with a
     * visible button.
     */
    private fun showNotificationsSnackBar(
        myApplication: MyApplication,
        parentView: View,
        layoutInflater: LayoutInflater,
        isNotificationSet: Boolean,
        notificationUpdatedCallback: () -> Unit,
        seriesKey: String,
        isMatchNotification: Boolean,
        isPrompt: Boolean = false,
        isSeries: Boolean = false
    ) {
        // Any exception, including one from inflating or styling in createSnackbarBinding, is
        // printed and the snackbar is not shown.
        try {
            val context = myApplication.applicationContext
            val binding = createSnackbarBinding(myApplication, parentView, layoutInflater)

            if (isNotificationSet) binding.statusIcon.setImageResource(R.drawable.bell_ring) // Show bell ringing icon
            else binding.statusIcon.setImageResource(R.drawable.bell_slash_icon) // Show bell striked icon

            // The snackbar built for this binding is captured when this listener is set.
            val snackbar = currentSnackbar
            // The tap dismisses the snackbar captured above, not currentSnackbar.
            // notificationUpdatedCallback may already have created and stored a newer snackbar,
            // and that one stays on screen.
            binding.titleText.setOnClickListener {
                notificationUpdatedCallback()
                if (snackbar?.isShownOrQueued == true) snackbar.dismiss()
            }
            // Series-status branch. The message follows isNotificationSet, and the button is shown
            // only when this is not the final confirmation of an undo (isSeries false).
            if (!isMatchNotification) {
                val text = if (isNotificationSet) R.string.match_notification_set
                else R.string.match_notification_notset
                binding.messageText.text = context.getString(text)
                if (isSeries) {
                    binding.titleText.visibility = View.GONE
                } else {
                    binding.titleText.visibility = View.VISIBLE
                    binding.titleText.text = context.getString(R.string.match_notification_remove)
                }
            } else {
                if (!isPrompt) {
                    val text = if (isNotificationSet) R.string.match_reminder_set
                    else R.string.match_reminder_removed
                    binding.messageText.text = context.getString(text)
                    binding.titleText.visibility = View.GONE
                    // Once dismissed, prompt for the series if its subscription differs from this state
                    currentSnackbar?.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            super.onDismissed(transientBottomBar, event)
                            // This is true when the match state disagrees with the series
                            // subscription. For example, if a match reminder was just set while
                            // the series is not subscribed, a join prompt follows; if a reminder
                            // was removed while the series is subscribed, a leave prompt follows.
                            if ((isNotificationSet && !MatchesNotificationManager.isSubscribed(myApplication, seriesKey)) ||
                                (!isNotificationSet && MatchesNotificationManager.isSubscribed(myApplication, seriesKey))
                            ) {
                                // The chained call uses isPrompt = true, so it takes the prompt
                                // branch and adds no further dismiss callback, ending the chain.
                                // Its button runs the same notificationUpdatedCallback as the
                                // original snackbar.
                                showNotificationsSnackBar(
                                    myApplication = myApplication,
                                    parentView = parentView,
                                    layoutInflater = layoutInflater,
                                    isNotificationSet = isNotificationSet,
                                    notificationUpdatedCallback = notificationUpdatedCallback,
                                    seriesKey = seriesKey,
                                    isMatchNotification = true,
                                    isPrompt = true,
                                    isSeries = false
                                )
                            }
                        }
                    })
                } else {
                    // isNotificationSet here describes the match state, so set selects the
                    // join-series texts and unset selects the leave-series texts.
                    if (isNotificationSet) {
                        binding.messageText.text = context.getString(R.string.series_notify_info)
                        binding.titleText.text = context.getString(R.string.match_notify_me)
                    } else {
                        binding.messageText.text = context.getString(R.string.series_unsubscribe_info)
                        binding.titleText.text = context.getString(R.string.series_unsubscribe)
                    }
                    binding.titleText.visibility = View.VISIBLE
                }
            }
            // Show Snackbar
            currentSnackbar?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inflates the custom layout, creates a LENGTH_LONG snackbar with empty text on parentView,
     * and stores it in currentSnackbar. It then places the layout inside the snackbar view and
     * returns the binding for the caller to fill in.
     */
    private fun createSnackbarBinding(
        myApplication: MyApplication,
        parentView: View,
        layoutInflater: LayoutInflater
    ): MatchNotificationStatusSnackbarBinding {
        val context = myApplication.applicationContext

        val binding = MatchNotificationStatusSnackbarBinding.inflate(layoutInflater)

        // The container colour is myApplication.downColor blended halfway toward black. downColor
        // must be a string Color.parseColor accepts, or it throws IllegalArgumentException.
        binding.container.setBackgroundColor(
            ColorUtils.blendARGB(
                Color.parseColor(myApplication.downColor),
                Color.parseColor("#000000"), 0.5F
            )
        )

        // Create and style Snackbar
        currentSnackbar = Snackbar.make(parentView, "", Snackbar.LENGTH_LONG)
        val padding = context.resources.getDimensionPixelSize(R.dimen.replay_menu_off_center)

        // If the snackbar view is not a SnackbarLayout, the cast yields null. In that case the
        // styling and the custom layout are skipped, and the snackbar has no content.
        val snackbarView = currentSnackbar?.view as? Snackbar.SnackbarLayout
        snackbarView?.apply {
            val backgroundColor = ContextCompat.getColor(
                myApplication.applicationContext,
                R.color.md_theme_scrim
            )
            setBackgroundColor(backgroundColor)
            // Horizontal and bottom padding only, so the custom layout sits flush with the top
            // edge.
            setPadding(padding, 0, padding, padding)
            addView(binding.root) // Add custom layout to Snackbar
        }
        return binding
    }

    /**
     * Runs only if the series is subscribed when the button is tapped, and then turns the series
     * off through toggleSeriesReminder. The listener receives (matchKey, sfKey, true), marking
     * this as a series-level change.
     */
    private fun showUnsubscribeDialog(
        application: MyApplication,
        seriesKey: String,
        holderView: View,
        requestListenerCallback: (String, String, Boolean) -> Unit,
        matchKey: String
    ) {
        if (MatchesNotificationManager.isSubscribed(application, seriesKey)) {
            toggleSeriesReminder(
                myApplication = application,
                parentView = holderView,
                seriesKey = seriesKey,
                notificationUpdatedCallback = { sfKey ->
                    requestListenerCallback(matchKey, sfKey, true)
                }
            )
        }
    }

    /**
     * Flips the series subscription and shows a status snackbar whose button undoes the flip
     * through onSeriesReminderAdded or onSeriesReminderRemoved. reminderTime comes from
     * getSeriesEndDate with now + StaticHelper.toMillis(90) as the second argument. It is computed
     * once here and reused by the undo path.
     */
    fun toggleSeriesReminder(
        myApplication: MyApplication,
        parentView: View,
        seriesKey: String,
        notificationUpdatedCallback: (sfKey: String) -> Unit
    ) {
        val reminderTime: Long = myApplication.getSeriesEndDate(
            seriesKey, System.currentTimeMillis() + StaticHelper.toMillis(90)
        )
        // The subscription state is read before the change. A subscribed series is disabled, and
        // its snackbar button re-enables it; an unsubscribed series is enabled, and its snackbar
        // button disables it again.
        if (MatchesNotificationManager.isSubscribed(myApplication, seriesKey)) {
            MatchesNotificationManager.disableNotification(
                myApplication = myApplication,
                match = MatchNotificationData
                    .Builder().setSfKey(sfKey = seriesKey)
                    .setReminderTime(reminderTime = reminderTime).build()
            )
            showNotificationsSnackBar(
                myApplication = myApplication,
                parentView = parentView,
                layoutInflater = LayoutInflater.from(parentView.context),
                isNotificationSet = false,
                notificationUpdatedCallback = {
                    onSeriesReminderAdded(
                        myApplication = myApplication,
                        seriesKey = seriesKey,
                        reminderTime = reminderTime,
                        parentView = parentView,
                        notificationUpdatedCallback = notificationUpdatedCallback
                    )
                },
                seriesKey = seriesKey,
                isMatchNotification = false,
                isPrompt = false,
                isSeries = false
            )
        } else {
            MatchesNotificationManager.enableNotification(
                myApplication = myApplication,
                match = MatchNotificationData
                    .Builder().setSfKey(sfKey = seriesKey)
                    .setReminderTime(reminderTime = reminderTime).build(),
                showNotification = false,
            )
            showNotificationsSnackBar(
                myApplication = myApplication,
                parentView = parentView,
                layoutInflater = LayoutInflater.from(parentView.context),
                isNotificationSet = true,
                notificationUpdatedCallback = {
                    onSeriesReminderRemoved(
                        myApplication = myApplication,
                        seriesKey = seriesKey,
                        reminderTime = reminderTime,
                        parentView = parentView,
                        notificationUpdatedCallback = notificationUpdatedCallback
                    )
                },
                seriesKey = seriesKey,
                isMatchNotification = false,
                isPrompt = false,
                isSeries = false
            )
        }
        // Runs after either branch, so the caller learns of the change right away. It runs again
        // from the undo path if the button is tapped.
        notificationUpdatedCallback(seriesKey)
    }

    /**
     * Undo path for a removal made in toggleSeriesReminder. It re-enables the series with the same
     * reminderTime and confirms with an isSeries snackbar that has no button and an empty
     * callback, so no further undo is offered.
     */
    private fun onSeriesReminderAdded(
        myApplication: MyApplication,
        seriesKey: String,
        reminderTime: Long,
        parentView: View,
        notificationUpdatedCallback: (sfKey: String) -> Unit
    ) {
        MatchesNotificationManager.enableNotification(
            myApplication = myApplication,
            match = MatchNotificationData
                .Builder().setSfKey(sfKey = seriesKey)
                .setReminderTime(reminderTime = reminderTime).build(),
            showNotification = false,
        )
        showNotificationsSnackBar(
            myApplication = myApplication,
            parentView = parentView,
            layoutInflater = LayoutInflater.from(parentView.context),
            isNotificationSet = true,
            notificationUpdatedCallback = {},
            seriesKey = seriesKey,
            isMatchNotification = false,
            isPrompt = false,
            isSeries = true
        )
        notificationUpdatedCallback(seriesKey)
    }

    /**
     * Undo path for an enable made in toggleSeriesReminder, mirroring onSeriesReminderAdded. It
     * disables the series and confirms with a buttonless isSeries snackbar before notifying the
     * caller.
     */
    private fun onSeriesReminderRemoved(
        myApplication: MyApplication,
        seriesKey: String,
        reminderTime: Long,
        parentView: View,
        notificationUpdatedCallback: (sfKey: String) -> Unit
    ) {
        MatchesNotificationManager.disableNotification(
            myApplication = myApplication,
            match = MatchNotificationData
                .Builder().setSfKey(sfKey = seriesKey)
                .setReminderTime(reminderTime = reminderTime).build()
        )

        showNotificationsSnackBar(
            myApplication = myApplication,
            parentView = parentView,
            layoutInflater = LayoutInflater.from(parentView.context),
            isNotificationSet = false,
            notificationUpdatedCallback = {},
            seriesKey = seriesKey,
            isMatchNotification = false,
            isPrompt = false,
            isSeries = true
        )
        notificationUpdatedCallback(seriesKey)
    }

    /**
     * Offers to turn on a match notification. It is not wrapped in try, so a failure in
     * createSnackbarBinding reaches the caller. A tap first runs notificationCtaCallback and then
     * toggleMatchNotification with a no-op listener, which shows its own status snackbar in place
     * of currentSnackbar.
     */
    fun showNotificationCta(
        myApplication: MyApplication,
        parentView: View,
        layoutInflater: LayoutInflater,
        mfKey: String,
        seriesKey: String,
        startTime: Long,
        reminderTime: Long,
        notificationCtaCallback: () -> Unit
    ) {
        val context = myApplication.applicationContext

        val binding = createSnackbarBinding(myApplication, parentView, layoutInflater)

        binding.statusIcon.setImageResource(R.drawable.bell_ring) // Show bell icon
        binding.messageText.text = context.getString(R.string.match_notification_info)

        binding.titleText.text = context.getString(R.string.match_notify_me)
        binding.titleText.setOnClickListener {
            notificationCtaCallback()
            toggleMatchNotification(
                myApplication = myApplication,
                holderView = parentView,
                matchKey = mfKey,
                seriesKey = seriesKey,
                startTime = startTime,
                reminderTime = reminderTime,
                requestListenerCallback = { _, _, _ -> }
            )
        }

        // Show Snackbar
        currentSnackbar?.show()
    }

    /**
     * Shows nothing when the series is already subscribed. Otherwise it shows the join-series
     * prompt (match state treated as set), whose button toggles the series through
     * updateSeriesCallback.
     */
    fun showSeriesReminderPrompt(
        myApplication: MyApplication,
        parentView: View,
        layoutInflater: LayoutInflater,
        seriesKey: String,
    ) {
        if (!MatchesNotificationManager.isSubscribed(myApplication, seriesKey)) {
            showNotificationsSnackBar(
                myApplication = myApplication,
                parentView = parentView,
                layoutInflater = layoutInflater,
                isNotificationSet = true,
                notificationUpdatedCallback = {
                    updateSeriesCallback(
                        myApplication = myApplication,
                        parentView = parentView,
                        seriesKey = seriesKey,
                    )
                },
                seriesKey = seriesKey,
                isMatchNotification = true,
                isPrompt = true,
                isSeries = false
            )
        }
    }

    /**
     * The toggle reads subscription state at tap time. It normally subscribes, but it would
     * unsubscribe if the series had been subscribed since the prompt appeared.
     */
    private fun updateSeriesCallback(
        myApplication: MyApplication,
        parentView: View,
        seriesKey: String
    ) {
        toggleSeriesReminder(
            myApplication = myApplication,
            parentView = parentView,
            seriesKey = seriesKey,
            notificationUpdatedCallback = {}
        )
    }

    /**
     * Key builders differ only by prefix and suffix. For example, mfKey "12" gives "m_12_mute",
     * and getMatchRemindKey("12") gives "m_12_remind".
     */
    fun getMatchMuteKey(mfKey: String): String {
        return "m_".plus(mfKey).plus("_mute")
    }

    fun getMatchRemindKey(mfKey: String): String {
        return "m_".plus(mfKey).plus("_remind")
    }

    /**
     * For example, mfKey "12" and sfKey "7" give "m_12_7".
     */
    fun getMatchSeriesKey(mfKey: String, sfKey: String): String {
        return "m_".plus(mfKey).plus("_").plus(sfKey)
    }

    fun getSeriesRemindKey(sfKey: String): String {
        return "sm_".plus(sfKey).plus("_remind")
    }

    /**
     * For example, sfKey "7" gives "sm_7", while getSeriesRemindKey("7") gives "sm_7_remind".
     */
    fun getSeriesMuteKey(sfKey: String): String {
        return "sm_".plus(sfKey)
    }


    /**
     * Flips one match's notification and shows a buttonless status snackbar. When that snackbar is
     * dismissed it may chain a series prompt, whose button runs the follow-up passed here. Every
     * MatchNotificationData built here carries all four fields, unlike the series calls, which set
     * only the series key and reminder time.
     */
    fun toggleMatchNotification(
        myApplication: MyApplication,
        holderView: View,
        matchKey: String,
        seriesKey: String,
        startTime: Long,
        reminderTime: Long,
        requestListenerCallback: (String, String, Boolean) -> Unit
    ) {
        if (MatchesNotificationManager.isNotificationSet(
                myApplication = myApplication,
                mfKey = matchKey,
                sfKey = seriesKey
            )
        ) {
            MatchesNotificationManager.cancelNotification(
                myApplication = myApplication,
                match = MatchNotificationData
                    .Builder().setMfKey(mfKey = matchKey)
                    .setSfKey(sfKey = seriesKey)
                    .setStartTime(startTime = startTime)
                    .setReminderTime(reminderTime = reminderTime).build()
            )
            // This follow-up runs only from the leave-series prompt chained on dismissal, because
            // the status snackbar hides its own button.
            showNotificationsSnackBar(
                myApplication = myApplication,
                parentView = holderView,
                layoutInflater = LayoutInflater.from(holderView.context),
                isNotificationSet = false,
                notificationUpdatedCallback = {
                    showUnsubscribeDialog(
                        application = myApplication,
                        seriesKey = seriesKey,
                        holderView = holderView,
                        requestListenerCallback = requestListenerCallback,
                        matchKey = matchKey
                    )
                },
                seriesKey = seriesKey,
                isMatchNotification = true,
                isPrompt = false,
                isSeries = false
            )
        } else {
            // Reached only when isNotificationSet reported false, so toggleNotification is
            // expected to turn the notification on. The status snackbar is then shown with
            // isNotificationSet = true.
            MatchesNotificationManager.toggleNotification(
                myApplication = myApplication,
                match = MatchNotificationData
                    .Builder().setMfKey(mfKey = matchKey)
                    .setSfKey(sfKey = seriesKey)
                    .setStartTime(startTime = startTime)
                    .setReminderTime(reminderTime = reminderTime).build()
            )
            showNotificationsSnackBar(
                myApplication = myApplication,
                parentView = holderView,
                layoutInflater = LayoutInflater.from(holderView.context),
                isNotificationSet = true,
                notificationUpdatedCallback = {
                    promptSeriesSubscription(
                        myApplication = myApplication,
                        seriesKey = seriesKey,
                        holderView = holderView,
                        requestListenerCallback = requestListenerCallback,
                        matchKey = matchKey
                    )
                },
                seriesKey = seriesKey,
                isMatchNotification = true,
                isPrompt = false,
                isSeries = false
            )
        }
        // Always runs with false after either branch. Series-level follow-ups report later through
        // the same listener with true.
        requestListenerCallback(matchKey, seriesKey, false)
    }

    /**
     * Checks the subscription again at tap time, because the series state may have changed since
     * the prompt was shown. The series is turned on only if it is still unsubscribed.
     */
    private fun promptSeriesSubscription(
        myApplication: MyApplication, seriesKey: String,
        holderView: View, requestListenerCallback: (String, String, Boolean) -> Unit,
        matchKey: String
    ) {
        if (!MatchesNotificationManager.isSubscribed(myApplication, seriesKey)) {
            toggleSeriesReminder(
                myApplication = myApplication,
                parentView = holderView,
                seriesKey = seriesKey,
                notificationUpdatedCallback = { sfKey ->
                    requestListenerCallback(matchKey, sfKey, true)
                },
            )
        }
    }
}
