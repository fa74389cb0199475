/*
 * Subscribes the app's Firebase Messaging instance to the "news" topic. On Android 8.0 and later
 * it also registers a high-importance notification channel with a badge, public lock-screen
 * visibility, a red light and a custom vibration pattern. unsubscribe only leaves the topic, and
 * the channel stays registered.
 */
package pro.rnds.appeal

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import com.google.firebase.messaging.FirebaseMessaging

class PushSubscribe {
    fun subscribe(context: Activity) {
        FirebaseMessaging.getInstance().subscribeToTopic("news")
        // Notification channels exist only from API 26, so older versions get the topic
        // subscription alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "Уведомления"
            val channel = NotificationChannel(
                "default_notification_channel_id",
                name,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = ""
            channel.setShowBadge(true)
            channel.importance = NotificationManager.IMPORTANCE_HIGH
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            // Android reads the pattern as alternating wait and vibrate durations in milliseconds:
            // it waits 100, vibrates 200, waits 300 and so on.
            channel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(
                channel
            )
        }
    }

    fun unsubscribe() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("news")
    }
}
