/*
 * Groups stateless helpers that read package metadata and post a notification that reopens
 * MainActivity. getAppVersion and getLauncherClassName query the PackageManager for this package
 * and fall back to null or an empty string. showNotification puts a MainActivity intent carrying
 * the url extra inside a PendingIntent. It then builds the same notification on both API branches,
 * and on Android O and later it first registers the channel the builder names.
 */
package com.evdetor.church._utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evdetor.church.R
import com.evdetor.church.ui.MainActivity

class Common {
    companion object {
        /**
         * Returns null when the package lookup throws, so callers must handle a missing version.
         */
        fun getAppVersion(context: Context): String? {
            var version: String? = null

            try {

                version =
                    context.packageManager.getPackageInfo(context.getPackageName(), 0).versionName
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return version
        }

        /**
         * Every call posts under notification id 0 with request code 0. A new notification
         * therefore replaces the one on screen, and FLAG_UPDATE_CURRENT overwrites the url extra
         * in the existing pending intent.
         */
        fun showNotification(context: Context, url: String?, title: String?, body: String?) {
            val notificationIntent = Intent(context, MainActivity::class.java)
            // If MainActivity is already in the task, the activities above it are closed and it
            // receives the intent through onNewIntent instead of being created again.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            notificationIntent.putExtra("url", url)
            val contentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "church"
            // Android O and later drop notifications whose channel does not exist, so this branch
            // creates the channel before notifying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mBuilder = NotificationCompat.Builder(context, channelId)
                mBuilder.setSmallIcon(R.drawable.app_icon_512)
                mBuilder.setTicker(context.getString(R.string.app_name))
                mBuilder.setNumber(1)
                mBuilder.setContentTitle(title)
                mBuilder.setContentText(body)
                mBuilder.setContentIntent(contentIntent)
                mBuilder.setWhen(System.currentTimeMillis())
                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL) //알림 소리를 정해줍니다.
                mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX) //set priority
                mBuilder.setAutoCancel(true)
                var channel =
                    NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
                notificationManager.notify(0, mBuilder.build())
            } else {
                val mBuilder = NotificationCompat.Builder(context)
                mBuilder.setSmallIcon(R.drawable.app_icon_512)
                mBuilder.setTicker(context.getString(R.string.app_name))
                mBuilder.setNumber(1)
                mBuilder.setContentTitle(title)
                mBuilder.setContentText(body)
                mBuilder.setContentIntent(contentIntent)
                mBuilder.setWhen(System.currentTimeMillis())
                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL) //알림 소리를 정해줍니다.
                mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX) //set priority
                mBuilder.setAutoCancel(true)
                notificationManager.notify(0, mBuilder.build())
            }
        }

        fun getLauncherClassName(context: Context): String {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Limiting the query to this package means only this app's own launcher entries can
            // match.
            intent.setPackage(context.packageName)
            val list = context.packageManager.queryIntentActivities(intent, 0)
            if (list.size > 0) {
                return list[0].activityInfo.name //first matched activity
            } else return "" //no launcher activity found. Return Empty
        }

    }
}
