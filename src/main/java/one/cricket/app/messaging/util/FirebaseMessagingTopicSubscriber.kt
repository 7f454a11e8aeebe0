/*
 * Queues topic subscribe and unsubscribe requests for TopicSubscriberWorker and runs them through
 * WorkManager. initialize must be called before subscribe or unsubscribe, or they throw
 * IllegalStateException. Each request is added to the list stored by TopicSharedPreferences, which
 * is then ordered by descending priority value and saved. After that, one uniquely named work item
 * is enqueued with a two-second delay.
 */
package one.cricket.app.messaging.util

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import one.cricket.app.messaging.worker.TopicSubscriberWorker

object FirebaseMessagingTopicSubscriber {
    private lateinit var workManager: WorkManager
    private lateinit var applicationContext: Context

    fun initialize(context: Context) {
        // Only the first call takes effect; contexts passed to later calls are ignored. Both
        // fields are set in the same branch, so checking workManager alone also covers
        // applicationContext.
        if (!::workManager.isInitialized) {
            workManager = WorkManager.getInstance(context)
            applicationContext = context.applicationContext  // Store application context for later use.
        }
    }


    private fun ensureInitialized() {
        if (!::workManager.isInitialized) {
            throw IllegalStateException("FirebaseMessagingTopicSubscriber is not initialized. Call initialize() first.")
        }
    }

    fun subscribe(topicName: String, priority: TopicSubscriberWorker.Priority) {
        ensureInitialized()
        val topic = TopicSubscriberWorker.Topic(topicName, priority, TopicSubscriberWorker.Action.SUBSCRIBE)
        addTopicAndEnqueueWork(topic)
    }

    fun unsubscribe(topicName: String, priority: TopicSubscriberWorker.Priority) {
        ensureInitialized()
        val topic = TopicSubscriberWorker.Topic(topicName, priority, TopicSubscriberWorker.Action.UNSUBSCRIBE)
        addTopicAndEnqueueWork(topic)
    }

    private fun addTopicAndEnqueueWork(topic: TopicSubscriberWorker.Topic) {
        // The list is not deduplicated. Subscribing to the same topic twice stores two entries,
        // and a subscribe followed by an unsubscribe stores both actions.
        val topics = TopicSharedPreferences.loadTopics(applicationContext).toMutableList()
        topics.add(topic)

        // Sort only if there is more than one topic
        if (topics.size > 1) {
            topics.sortByDescending { it.priority.value }
        }

        TopicSharedPreferences.saveTopics(applicationContext, topics)

        // Enqueue work
        val workRequest = OneTimeWorkRequest.Builder(TopicSubscriberWorker::class.java)
            .setInitialDelay(2, TimeUnit.SECONDS)  // Delay for accumulating topics
            .build()

        // With REPLACE, each new request cancels any still-pending run under this name and
        // restarts the two-second delay. A burst of calls therefore ends in one run after the last
        // call.
        workManager.enqueueUniqueWork(
            "TopicSubscriberWork",
            ExistingWorkPolicy.REPLACE,  // Replace previous work for this unique name
            workRequest
        )
    }
}
