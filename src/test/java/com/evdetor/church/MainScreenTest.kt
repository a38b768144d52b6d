/*
 * Tests MainActivity's start-up (notification channel, home url, location request), the JavaScript
 * bridge registered as "android", the update dialog and back-button handling. Each test gets a
 * freshly set-up activity from mainScreen. The shadow WebView records the urls it loads, so the
 * page's side of every exchange is read from lastLoadedUrl, which also holds the "javascript:"
 * calls the activity makes. Bridge methods are invoked reflectively off the main thread, as the
 * page would call them, and the main looper is then idled because the activity delivers its
 * replies there.
 */
package com.evdetor.church

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import com.evdetor.church._utils.SharedPreference
import com.evdetor.church.ui.ImageViewerActivity
import com.evdetor.church.ui.MainActivity
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so every test works on its own newly built
     * activity.
     */
    private val main = mainScreen().get()
    private val web = shadowOf(main.webView)

    /** Calls a method of the object registered as `android` on a thread without a looper, as the page does. */
    private fun bridge(name: String, vararg args: Any) {
        val bridge = web.getJavascriptInterface("android")
        // single throws if the name is missing or overloaded; isAccessible lets reflection call
        // the method even when it is not public.
        val method = bridge.javaClass.declaredMethods.single { it.name == name }.apply { isAccessible = true }
        var failure: Throwable? = null
        // An exception on the worker thread would otherwise be lost, so it is captured and
        // rethrown on the test thread after join, failing the test.
        thread { try { method.invoke(bridge, *args) } catch (e: Throwable) { failure = e } }.join()
        failure?.let { throw it }
        idleMainLooper()
    }

    @Test
    fun mainScreenLoadsTheWebAppAndAsksForLocation() {
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("church"))
        assertEquals("https://www.webapp.example", web.lastLoadedUrl)
        val asked = shadowOf(main).lastRequestedPermission
        // The location request uses request code 1000, the code the results below are sent back
        // with.
        assertEquals(1000, asked.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())

        val granted = PackageManager.PERMISSION_GRANTED
        main.onRequestPermissionsResult(1000, asked.requestedPermissions, intArrayOf(granted, granted))
        // When both permissions are granted, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // A single denial out of the two is enough to bring up the location-permission dialog.
        main.onRequestPermissionsResult(1000, asked.requestedPermissions, intArrayOf(granted, PackageManager.PERMISSION_DENIED))
        assertEquals("위치 권한", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // Only a finished load of index.html triggers the setVersion call; a different page leaves
        // the last loaded url unchanged.
        web.webViewClient.onPageFinished(main.webView, "https://www.webapp.example/other.html")
        assertEquals("https://www.webapp.example", web.lastLoadedUrl)
        web.webViewClient.onPageFinished(main.webView, "https://www.webapp.example/index.html")
        assertEquals("javascript:setVersion('1.0')", web.lastLoadedUrl)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // With coarse location already granted, a new activity asks only for fine location.
        val fineOnly = shadowOf(mainScreen().get()).lastRequestedPermission.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), fineOnly)
    }

    @Test
    fun bridgeAnswersThePage() {
        // The JSON argument names the page's callback, and the reply calls that callback with the
        // app version.
        bridge("getAppVer", """{"callback":"cb"}""")
        assertEquals("javascript:cb('1.0')", web.lastLoadedUrl)

        SharedPreference.setFcmToken(app, "token-1")
        // login stores the id and replies with the FCM token saved just before.
        bridge("login", """{"id":"u1","classNo":"3"}""")
        assertEquals("u1", App.prefs.getId())
        assertEquals("javascript:setFcm('AND','token-1')", web.lastLoadedUrl)
        bridge("logout")
        // After logout the stored id reads as an empty string, not null.
        assertEquals("", App.prefs.getId())

        bridge("subTopic", """{"topic":["a","b"]}""")
        // The topic calls assert nothing; they only have to run on the worker thread without
        // throwing.
        bridge("unsubTopic", """{"topic":["a","b"]}""")

        // setImgList starts the image viewer, passing the url list and the index as imgUrl and
        // imgNo.
        bridge("setImgList", "u1|u2", 1)
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("u1|u2", viewer.getStringExtra("imgUrl"))
        assertEquals(1, viewer.getIntExtra("imgNo", 0))
    }

    @Test
    fun updateMessageSendsToTheMarketOrCloses() {
        // Any message other than "updateGo" shows no dialog.
        bridge("setMessage", "other")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        bridge("setMessage", "updateGo")
        // The positive button opens the store page for the app's own package and leaves the
        // activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooper()
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.evdetor.church", market.dataString)
        assertFalse(main.isFinishing)

        bridge("setMessage", "updateGo")
        // The negative button finishes the activity instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMainLooper()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backGoesBackInHistoryThenNeedsTwoPressesWithinTwoSeconds() {
        // While the WebView can go back, a back press navigates its history and shows no exit
        // toast.
        web.setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, web.goBackInvocations)

        web.setCanGoBack(false)
        main.onBackPressed()
        assertEquals("뒤로 버튼을 한 번 더 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast())
        // A real sleep, since idling the looper does not move the wall clock; 2100 ms is past the
        // two-second window, so the next press counts as a first press again.
        Thread.sleep(2100) // the activity reads the wall clock
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // A second press inside the window finishes the activity.
        assertTrue(main.isFinishing)
    }
}
