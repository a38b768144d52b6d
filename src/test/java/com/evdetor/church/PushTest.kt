/*
 * Tests FcmMessageService and the app's Firebase start-up. A data message must post a notification
 * on the "church" channel and broadcast a badge count; tapping the notification opens MainActivity
 * at the message url and sets the badge back to zero. New tokens are stored in SharedPreference.
 * Robolectric creates the service once per test, and the broadcasts are read back from the
 * application's shadow.
 */
package com.evdetor.church

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.evdetor.church._utils.SharedPreference
import com.evdetor.church.service.FcmMessageService
import com.evdetor.church.ui.MainActivity
import com.evdetor.church.ui.SplashActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(FcmMessageService::class.java).create().get()

    /**
     * Collects every badge broadcast in send order as a pair of count and class name; -1 stands
     * for an absent count extra.
     */
    private fun badgeCounts() = shadowOf(app).broadcastIntents
        .filter { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        .map { it.getIntExtra("badge_count", -1) to it.getStringExtra("badge_count_class_name") }

    @Test
    fun appStartSetsPrefsAndAsksFirebaseForTheToken() {
        assertEquals("", App.prefs.getId())
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        // The token request finishes on the main looper; with no network it fails, so the stored
        // token stays empty.
        idleMainLooper() // offline the token request fails, and nothing is saved
        assertEquals("", SharedPreference.getFcmToken(app))
    }

    @Test
    fun messageShowsANotificationThatOpensItsUrlAndSetsTheBadge() {
        val url = "http://www.webapp.example/notice"
        // The "badge" value 3 becomes the broadcast count, and "url" travels into the
        // notification's tap intent.
        service.onMessageReceived(
            RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Title").addData("gcm.n.body", "Body")
                .addData("url", url).addData("badge", "3").build()
        )

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("church", notification.channelId)
        assertEquals(R.drawable.app_icon_512, notification.smallIcon.resId)
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The badge broadcast names SplashActivity, not the service or MainActivity.
        assertEquals(listOf(3 to SplashActivity::class.java.name), badgeCounts())

        // savedIntent is the intent wrapped inside the PendingIntent, used here to build
        // MainActivity the way a tap would.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val main = mainScreen(tap)
        assertEquals(url, shadowOf(main.get().webView).lastLoadedUrl)
        // Opening MainActivity sends a further broadcast that sets the badge to 0.
        assertEquals(0 to SplashActivity::class.java.name, badgeCounts().last())

        // A new intent whose url extra is not a full url makes the screen load the home url.
        main.newIntent(Intent().putExtra("url", "notice"))
        assertEquals("https://www.webapp.example", shadowOf(main.get().webView).lastLoadedUrl)
    }

    @Test
    fun newTokenIsSavedAndAnEmptyOneKeepsIt() {
        service.onNewToken("token-1")
        // An empty token leaves the saved one in place.
        service.onNewToken("")
        assertEquals("token-1", SharedPreference.getFcmToken(app))
    }
}
