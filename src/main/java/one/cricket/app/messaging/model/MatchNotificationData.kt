/*
 * Holds the keys and times for one match or series notification, and it can only be created
 * through the nested Builder because the constructor is private. The builder defaults both keys to
 * empty strings and both times to zero. getReminderTime and cutoffTime derive their values from
 * startTime.
 */
package one.cricket.app.messaging.model

import one.cricket.app.StaticHelper

class MatchNotificationData private constructor(
    val matchKey: String,
    val seriesKey: String,
    private val startTime: Long,
    private val reminderTime: Long
) {
    fun getReminderTime(): Long {
        // Zero means no reminder time was given. For example, startTime S with reminderTime 0
        // yields S + StaticHelper.toMillis(90), and any nonzero value is returned unchanged.
        return if (reminderTime == 0L) {
            startTime + StaticHelper.toMillis(90)
        } else {
            reminderTime
        }
    }

    val cutoffTime: Long
        get() = startTime + StaticHelper.toMillis(5)
    class Builder {
        private var matchKey: String = ""
        private var seriesKey: String = ""
        private var startTime: Long = 0
        private var reminderTime: Long = 0

        fun setMfKey(mfKey: String): Builder {
            this.matchKey = mfKey
            return this
        }

        fun setSfKey(sfKey: String): Builder {
            this.seriesKey = sfKey
            return this
        }

        fun setStartTime(startTime: Long): Builder {
            this.startTime = startTime
            return this
        }

        fun setReminderTime(reminderTime: Long): Builder {
            this.reminderTime = reminderTime
            return this
        }

        fun build(): MatchNotificationData {
            return MatchNotificationData(matchKey, seriesKey, startTime, reminderTime)
        }
    }

    companion object
}
