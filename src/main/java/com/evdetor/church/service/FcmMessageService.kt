/*
 * Handles Firebase push messages and token refreshes. Each message's notification title and body,
 * along with its data url, go to Common.showNotification. A numeric badge value is broadcast as
 * the launcher badge count. A new non-empty token is stored through SharedPreference.
 */
package com.evdetor.church.service

import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evdetor.church._utils.Common
import com.evdetor.church._utils.SharedPreference

class FcmMessageService : FirebaseMessagingService() {
    private val TAG = "FcmMessageService"

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.i(TAG,"onMessageReceived : "+ message)
        Log.i(TAG,"message : "+ message.from)

        // notification is null for data-only messages, so title and body are then null but are
        // still passed on.
        val title = message.notification?.title
        val body = message.notification?.body

        val url = message.data["url"]
        val badge = message.data["badge"]
        // toIntOrNull skips bad values: "3" sets the badge to 3, while "abc" or a missing badge
        // sends no broadcast.
        badge?.toIntOrNull()?.let { setBadge(it) }

        Common.showNotification(this, url, title, body)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, "onNewToken : $token")
        if (token.length != 0) {
            SharedPreference.setFcmToken(this, token)
        }
    }

    private fun setBadge(count: Int) {
        val className = Common.getLauncherClassName(this)
        // The extras name this app's package and launcher class next to the count.
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra(
            "badge_count_package_name",
            applicationContext.packageName
        )
        intent.putExtra("badge_count_class_name", className)
        applicationContext.sendBroadcast(intent)
    }
}
