// Stand-in for the maker's reminder library (not served): keeps its entries and, once started,
// posts each as a notification after its delay.
package com.apps.library.auto.notification.library

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat

object AutoNotificationManager {
    private const val CHANNEL = "reminder"
    private lateinit var context: Context
    private val handler = Handler(Looper.getMainLooper())
    private val entries = LinkedHashMap<String, Triple<String, String, Int>>()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** image and link are not used by this stand-in; a negative delay means a day. */
    fun updateData(id: String, title: String, message: String, image: String, link: String, delayMinutes: Int) {
        entries[id] = Triple(title, message, delayMinutes)
    }

    fun start(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
        handler.removeCallbacksAndMessages(null)
        entries.values.forEachIndexed { i, (title, message, delay) ->
            handler.postDelayed({
                manager.notify(i, NotificationCompat.Builder(this.context, CHANNEL).setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title).setContentText(message).setAutoCancel(true).build())
            }, (if (delay < 0) 24 * 60 else delay) * 60_000L)
        }
    }
}
