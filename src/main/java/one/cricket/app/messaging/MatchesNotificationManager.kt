/*
 * Tracks match and series notification choices in the app's match-notification preferences and
 * keeps topic subscriptions in line with them. Match entries store "state_cutoffTime". The state
 * is "1" for remind, "0" for off and "-1" for muted under a subscribed series. Series entries
 * store "state_reminderTime_autoRenew". Public methods read these strings to answer UI queries, or
 * rewrite them while subscribing or unsubscribing topics at high priority. cleanExpired drops
 * entries whose time has passed.
 */
package one.cricket.app.messaging

import one.cricket.app.MyApplication
import one.cricket.app.messaging.model.MatchNotificationData
import one.cricket.app.messaging.util.FirebaseMessagingTopicSubscriber
import one.cricket.app.messaging.util.MatchNotificationUtil
import one.cricket.app.messaging.worker.TopicSubscriberWorker

object MatchesNotificationManager {
  /**
   * Returns tokens 1 and 2 of an underscore-split key. For example, "m_A_B" gives ("A", "B"),
   * while "m_A" throws on index 2 and yields null.
   */
  private fun parseKeyParts(key: String): Pair<String, String>? {
    if (key.isEmpty()) {
      return null
    }
    return try {
      // dropLastWhile strips trailing empty tokens, so "x_A_" splits to two tokens, not three.
      val splitKey = key.split("_".toRegex()).dropLastWhile { it.isEmpty() }
          .toTypedArray()
      val mfKey = splitKey[1]
      val sfKey = splitKey[2]
      Pair(mfKey, sfKey)
    } catch (ignored: Exception) {
      null
    }
  }

  private fun removeStaleEntries(
    myApplication: MyApplication,
    matchList: List<String>,
    seriesList: List<String>
  ) {
    // All removals go through one editor. An exception anywhere skips the final apply, so none of
    // the removals are written.
    try {
      val matchNotification = myApplication.matchNotificationsPrefs
      val editor = matchNotification.edit()
      for (key in matchList) {
        val keyParts = parseKeyParts(key)
        val mFKey = keyParts?.first
        val sFKey = keyParts?.second
        if (mFKey != null && sFKey != null) {
          unsubscribeTopic(MatchNotificationUtil.getMatchRemindKey(mFKey))
          unsubscribeTopic(MatchNotificationUtil.getMatchMuteKey(mFKey))
          editor.remove(MatchNotificationUtil.getMatchSeriesKey(mFKey, sFKey))
        }
      }
      for (key in seriesList) {
        // Token 1 of the series entry key is taken as the series key.
        val sFKey = key.split("_".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[1]
        unsubscribeTopic(MatchNotificationUtil.getSeriesRemindKey(sFKey))
        editor.remove(MatchNotificationUtil.getSeriesMuteKey(sFKey))
      }
      editor.apply()
    } catch (ignored: Exception) {
    }
  }

  private fun subscribeTopic(topic: String) {
    FirebaseMessagingTopicSubscriber.subscribe(topic, TopicSubscriberWorker.Priority.HIGH)
  }

  private fun unsubscribeTopic(topic: String) {
    FirebaseMessagingTopicSubscriber.unsubscribe(
        topic, TopicSubscriberWorker.Priority.HIGH
    )
  }

  /**
   * Traced cases: p "1" gives true. With sm "1", a p of "0" or empty gives true, while p "-1"
   * gives false. With sm "0" or empty, only p "1" gives true.
   */
  fun isNotificationSet(
    myApplication: MyApplication,
    mfKey: String,
    sfKey: String
  ): Boolean {
    val matchNotification = myApplication.matchNotificationsPrefs
    val p = matchNotification.getString(
        MatchNotificationUtil.getMatchSeriesKey(
            mfKey,
            sfKey
        ), ""
    )?.substringBefore("_") ?: ""
    val sm = matchNotification.getString(MatchNotificationUtil.getSeriesMuteKey(sfKey), "")?.substringBefore("_") ?: ""
    // Only the state part before "_" is read: the time after it holds digits such as "1".
    // && binds tighter than ||. This reads as: p is "1", or the series has "1" and p lacks "-1".
    return p == "1" || sm.contains(
        "1"
    ) && !p.contains("-1")
  }

  /**
   * True when the series state before the first "_" contains "1". An absent entry reads as empty
   * and gives false.
   */
  fun isSubscribed(
    myApplication: MyApplication,
    sfKey: String
  ): Boolean {
    val matchNotification = myApplication.matchNotificationsPrefs
    val sm = matchNotification.getString(MatchNotificationUtil.getSeriesMuteKey(sfKey), "") ?: ""
    return if (sm.isNotEmpty()) {
      sm.substringBefore("_").contains("1")
    } else false
  }

  /**
   * Reads the third field, the auto-renew flag. Only the exact text "false" counts as off, so
   * "1_500_true" gives true.
   */
  fun hasAutoRenew(
    myApplication: MyApplication,
    sfKey: String
  ): Boolean {
    val matchNotification = myApplication.matchNotificationsPrefs
    val sm = matchNotification.getString(MatchNotificationUtil.getSeriesMuteKey(sfKey), "") ?: ""
    return if (sm.isNotEmpty()) {
      val split = sm.split("_".toRegex())
          .dropLastWhile { it.isEmpty() }
          .toTypedArray()
      val autoRenew = split[2]
      autoRenew != "false"
    } else false
  }

  /**
   * True when the series state contains "0", as written by disableNotification.
   */
  fun isMuted(
    myApplication: MyApplication,
    sfKey: String
  ): Boolean {
    val matchNotification = myApplication.matchNotificationsPrefs
    val sm = matchNotification.getString(MatchNotificationUtil.getSeriesMuteKey(sfKey), "") ?: ""
    return if (sm.isNotEmpty()) {
      sm.substringBefore("_").contains("0")
    } else false
  }

  /**
   * The branch hinges on the series subscription. Under a subscribed series both match topics are
   * dropped and the match is stored as "0". Otherwise the match remind topic is subscribed and the
   * match is stored as "1".
   */
  fun toggleNotification(myApplication: MyApplication, match: MatchNotificationData) {
    val muteRemind: String
    if (isSubscribed(myApplication, match.seriesKey)) {
      unsubscribeTopic(MatchNotificationUtil.getMatchMuteKey(match.matchKey))
      unsubscribeTopic(MatchNotificationUtil.getMatchRemindKey(match.matchKey))
      muteRemind = "0"
    } else {
      subscribeTopic(MatchNotificationUtil.getMatchRemindKey(match.matchKey))
      unsubscribeTopic(MatchNotificationUtil.getMatchMuteKey(match.matchKey))
      muteRemind = "1"
    }
    val matchNotification = myApplication.matchNotificationsPrefs
    val editor = matchNotification.edit()
    // Stores the chosen state with the match's cutoff time, so cleanExpired can later expire it.
    editor.putString(
        MatchNotificationUtil.getMatchSeriesKey(
            match.matchKey,
            match.seriesKey
        ), muteRemind + "_" + match.cutoffTime
    ).apply()
  }

  /**
   * Subscribes the series remind topic and records the series as on, with its reminder time and
   * the showNotification flag as auto-renew. It then turns off the per-match reminders of that
   * series.
   */
  fun enableNotification(
    myApplication: MyApplication,
    match: MatchNotificationData,
    showNotification: Boolean
  ) {
    subscribeTopic(MatchNotificationUtil.getSeriesRemindKey(match.seriesKey))
    val matchNotification = myApplication.matchNotificationsPrefs
    val editor = matchNotification!!.edit()
    editor.putString(
        MatchNotificationUtil.getSeriesMuteKey(
            match.seriesKey
        ), "1_" + match.getReminderTime() + "_" + showNotification
    )
    // getAll returns only stored values, so the series entry written above is not yet seen in this
    // loop.
    val allPrefs = matchNotification.all
    for ((key, value) in allPrefs) {
      if (key.contains("m_")) {
        val keyParts = parseKeyParts(key)
        val mFKey = keyParts?.first
        val sFKey = keyParts?.second
        if (mFKey != null && sFKey != null
            && sFKey == match.seriesKey
        ) {
          // contains("1") also matches "-1", so muted matches of this series are reset to "0" too.
          val mute = (value as String).contains("1")
          if (mute) {
            unsubscribeTopic(MatchNotificationUtil.getMatchRemindKey(mFKey))
            // Keeps the match's existing cutoff time when its state is rewritten.
            val cutoffTime = value.split("_".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[1]
            editor.putString(
                MatchNotificationUtil.getMatchSeriesKey(
                    mFKey,
                    sFKey
                ), "0_$cutoffTime"
            )
          }
        }
      }
    }
    editor.apply()
  }

  /**
   * Sorts entries by key. Keys with "m_" but not "sm_" are match entries, and keys with "sm_" are
   * series entries. Each is judged stale by its second field.
   */
  fun cleanExpired(myApplication: MyApplication) {
    val matchNotification = myApplication.matchNotificationsPrefs
    val allPrefs = matchNotification.all
    val matchList: MutableList<String> = ArrayList<String>()
    val seriesList: MutableList<String> = ArrayList<String>()
    for ((key, value) in allPrefs) {
      if (key.contains("m_") && !key.contains("sm_")) {
        val cutoffTime = (value as String).split("_".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[1]
        // The second field is compared as epoch milliseconds. For example, "1_1000" is stale once
        // the clock passes 1000 ms.
        if (cutoffTime.toLong() < System.currentTimeMillis()) {
          matchList.add(key)
        }
      } else if (key.contains("sm_")) {
        val reminderTime = (value as String).split("_".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()[1]
        if (reminderTime.toLong() < System.currentTimeMillis()) {
          seriesList.add(key)
        }
      }
    }
    removeStaleEntries(myApplication, matchList, seriesList)
  }

  /**
   * Under a subscribed series, the match joins its mute topic and is stored as "-1". Otherwise
   * only its remind topic is dropped and it is stored as "0".
   */
  fun cancelNotification(myApplication: MyApplication, match: MatchNotificationData) {
    val matchNotification = myApplication.matchNotificationsPrefs
    val editor = matchNotification.edit()
    if (isSubscribed(myApplication, match.seriesKey)) {
      subscribeTopic(MatchNotificationUtil.getMatchMuteKey(match.matchKey))
      editor.putString(
          MatchNotificationUtil.getMatchSeriesKey(
              match.matchKey,
              match.seriesKey
          ), "-1_" + match.cutoffTime
      )
    } else {
      unsubscribeTopic(MatchNotificationUtil.getMatchRemindKey(match.matchKey))
      editor.putString(
          MatchNotificationUtil.getMatchSeriesKey(
              match.matchKey,
              match.seriesKey
          ), "0_" + match.cutoffTime
      )
    }
    editor.apply()
  }

  /**
   * Unsubscribes the series remind topic and stores the series as "0" with auto-renew "false".
   * Muted matches of that series then lose their mute topic and return to "0", since the series no
   * longer reaches them.
   */
  fun disableNotification(
    myApplication: MyApplication,
    match: MatchNotificationData
  ) {
    unsubscribeTopic(MatchNotificationUtil.getSeriesRemindKey(match.seriesKey))
    val matchNotification = myApplication.matchNotificationsPrefs
    val editor = matchNotification!!.edit()
    editor.putString(
        MatchNotificationUtil.getSeriesMuteKey(match.seriesKey),
        "0_" + match.getReminderTime() + "_false"
    )
    val allPrefs = matchNotification.all
    for ((key, value) in allPrefs) {
      if (key.contains("m_")) {
        val keyParts = parseKeyParts(key)
        val mFKey = keyParts?.first
        val sFKey = keyParts?.second
        if (mFKey != null && sFKey != null
            && sFKey == match.seriesKey
        ) {
          // Only entries marked "-1" are touched here. Matches in state "1" keep their remind
          // topic.
          val mute = (value as String).contains("-1")
          if (mute) {
            unsubscribeTopic(MatchNotificationUtil.getMatchMuteKey(mFKey))
            val cutoffTime = value.split("_".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[1]
            editor.putString(
                MatchNotificationUtil.getMatchSeriesKey(
                    mFKey,
                    match.seriesKey
                ), "0_$cutoffTime"
            )
          }
        }
      }
    }
    // One apply writes the series entry and every match reset together.
    editor.apply()
  }
}
