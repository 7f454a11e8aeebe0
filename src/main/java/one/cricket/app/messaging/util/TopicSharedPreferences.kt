/*
 * Persists the pending topic list as one JSON string under "topics" in the private "TopicPrefs"
 * preferences, using Gson. loadTopics returns an empty list when nothing is stored, and otherwise
 * the decoded list in descending priority order. saveTopics overwrites the whole list.
 */
package one.cricket.app.messaging.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import one.cricket.app.messaging.worker.TopicSubscriberWorker

object TopicSharedPreferences {
    private val gson = Gson()

    fun loadTopics(context: Context): List<TopicSubscriberWorker.Topic> {
        val sharedPreferences = context.getSharedPreferences("TopicPrefs", Context.MODE_PRIVATE)
        val topicsJson = sharedPreferences.getString("topics", null)
        return if (topicsJson != null) {
            val type = object :
                TypeToken<List<TopicSubscriberWorker.Topic>>() {}.type
            val topics: List<TopicSubscriberWorker.Topic> =
                gson.fromJson<List<TopicSubscriberWorker.Topic>>(
                    topicsJson,
                    type
                ).sortedByDescending { it.priority.value }
            topics
        } else {
            emptyList()
        }
    }

    fun saveTopics(context: Context, topics: List<TopicSubscriberWorker.Topic>) {
        val sharedPreferences = context.getSharedPreferences("TopicPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val topicsJson = gson.toJson(topics)
        editor.putString("topics", topicsJson)
        // apply writes asynchronously, but later reads in this process through
        // getSharedPreferences already see the new value.
        editor.apply()
    }
}
