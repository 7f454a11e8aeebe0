package one.cricket.app.messaging.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import one.cricket.app.messaging.util.TopicSharedPreferences

/**
 * Runs the queued FCM topic changes that FirebaseMessagingTopicSubscriber saved, highest priority
 * first. Each done change leaves the queue; when one fails, the rest stay saved and the work is
 * retried.
 */
class TopicSubscriberWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    enum class Priority(val value: Int) {
        HIGH(1)
    }

    enum class Action {
        SUBSCRIBE,
        UNSUBSCRIBE
    }

    data class Topic(val name: String, val priority: Priority, val action: Action)

    override fun doWork(): Result {
        val pending = TopicSharedPreferences.loadTopics(applicationContext).toMutableList()
        while (pending.isNotEmpty()) {
            val topic = pending.first()
            try {
                val messaging = FirebaseMessaging.getInstance()
                val task = if (topic.action == Action.SUBSCRIBE) messaging.subscribeToTopic(topic.name)
                else messaging.unsubscribeFromTopic(topic.name)
                Tasks.await(task)
            } catch (e: Exception) {
                TopicSharedPreferences.saveTopics(applicationContext, pending)
                return Result.retry()
            }
            pending.removeAt(0)
            TopicSharedPreferences.saveTopics(applicationContext, pending)
        }
        return Result.success()
    }
}
