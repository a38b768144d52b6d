/*
 * Tests the WebViewClient and WebChromeClient that MainActivity installs: url routing to dial, sms
 * and intent: apps, install prompts for payment schemes that no app handles, popup windows in a
 * dialog, JavaScript alerts and confirms, geolocation, the file chooser and downloads. Each test
 * calls the clients directly through the shadow WebView and reads the outcome from started
 * intents, dialogs, toasts or the shadow DownloadManager. Storage permission for downloads goes
 * through Dexter; the deny test builds Dexter's activity itself and answers it.
 */
package com.evdetor.church

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import com.karumi.dexter.DexterActivity
import java.lang.reflect.Proxy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class WebPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = mainScreen().get()
    private val web = shadowOf(main.webView)
    private val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))

    /**
     * Returns true when the client has dealt with the url itself instead of letting the WebView
     * load it.
     */
    private fun route(url: String) = web.webViewClient.shouldOverrideUrlLoading(main.webView, url)

    private fun openPopup(): WebView {
        val transport = main.webView.WebViewTransport()
        // onCreateWindow gets a message carrying a WebViewTransport; the popup WebView is read
        // from the transport only after idling, once that message has been handled.
        assertTrue(web.webChromeClient.onCreateWindow(main.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        idleMainLooper()
        return transport.webView
    }

    private fun download(webView: WebView) {
        // The arguments are url, user agent, content disposition, mime type and content length, in
        // the order DownloadListener takes them.
        shadowOf(webView).downloadListener.onDownloadStart(
            "http://www.webapp.example/files/a.pdf", "agent", "attachment; filename=\"a.pdf\"", "application/pdf", 10
        )
        idleMainLooper()
    }

    @Test
    fun linksOpenTheirApps() {
        // tel: opens the dialer with ACTION_DIAL, and true keeps the WebView from loading the url.
        assertTrue(route("tel:0100"))
        assertEquals(Intent.ACTION_DIAL to "tel:0100", shadowOf(main).nextStartedActivity.let { it.action to it.dataString })
        assertTrue(route("sms:0100"))
        assertEquals(Intent.ACTION_SENDTO to "sms:0100", shadowOf(main).nextStartedActivity.let { it.action to it.dataString })
        assertTrue(route("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"))
        assertEquals(Intent.ACTION_VIEW to "zxing://scan/", shadowOf(main).nextStartedActivity.let { it.action to it.dataString })
        // A plain http url is loaded in the same WebView, and the client still returns true.
        assertTrue(route("http://www.webapp.example/page"))
        assertEquals("http://www.webapp.example/page", web.lastLoadedUrl)
    }

    @Test
    fun schemesNoAppTakesShowAnInstallDialogOrTheMarket() {
        // checkActivities(true) makes startActivity throw for intents nothing resolves, which is
        // the case the install prompts handle.
        shadowOf(app).checkActivities(true)
        // Returns false even though an install dialog is shown.
        assertFalse(route("ispmobile://pay"))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("모바일 ISP"))
        // An intent: url with a card app scheme brings up that app's own install message.
        assertFalse(route("intent://pay#Intent;scheme=hdcardappcardansimclick;end"))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("현대 앱카드"))

        // When the intent's package is missing, the client falls back to a market search on the
        // package name; registering a resolver for that search intent is what allows it to start.
        val search = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.example.scan"))
        val market = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "market"; name = "Market" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(search, market)
        assertTrue(route("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"))
        assertEquals(search.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun popupOpensInADialogUntilThePageClosesIt() {
        val popup = openPopup()
        // The popup is a separate WebView with the id webPopView, shown inside a dialog.
        assertEquals(R.id.webPopView, popup.id)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // When the page closes the window, the dialog is dismissed.
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pageDialogsAnswerThePageAndGeolocationIsGranted() {
        val answers = mutableListOf<Boolean>()
        val chrome = web.webChromeClient
        // The JsResult reports to the lambda when it is confirmed or cancelled, so answers records
        // getResult: true after the positive button.
        chrome.onJsAlert(main.webView, "http://www.webapp.example", "hello", JsResult { answers += it.result })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooper()
        assertEquals(listOf(true), answers)
        val confirm = JsResult { answers += it.result }
        chrome.onJsConfirm(main.webView, "http://www.webapp.example", "sure?", confirm)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMainLooper()
        // The negative button cancels the confirm, which the shadow reports through wasCancelled.
        assertTrue(shadowOf(confirm).wasCancelled())

        // The callback receives origin, allow and retain; combining the last two means a grant
        // that is not retained counts as false.
        chrome.onGeolocationPermissionsShowPrompt("http://www.webapp.example") { _, allow, retain -> answers += allow && retain }
        assertEquals(true, answers.last())
    }

    /** A device's WebView parses the chooser's result; the host has none, so this one hands on the picked uri. */
    private fun webViewParsingChooserResults(): WebViewFactoryProvider {
        // Builds a dynamic proxy of an interface that sends each call, by method name, to answer;
        // a null args array becomes an empty one.
        fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args ?: arrayOf()) })
        val statics = proxy(WebViewFactoryProvider.Statics::class.java) { name, args ->
            if (name == "parseFileChooserResult") (args[1] as Intent?)?.data?.let { arrayOf(it) } else null
        }
        // Only getStatics gets an answer; every other provider method returns null.
        return proxy(WebViewFactoryProvider::class.java) { name, _ -> if (name == "getStatics") statics else null }
    }

    @Test
    fun fileChooserHandsThePickedImagesToThePage() {
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // true tells the WebView that the client will call the callback later.
        assertTrue(web.webChromeClient.onShowFileChooser(main.webView, { picked += it }, params))
        val chooser = shadowOf(main).nextStartedActivityForResult
        // The chooser is started for result with request code 1, and its EXTRA_INTENT holds the
        // pick intent.
        assertEquals(1, chooser.requestCode)
        val pick = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", pick.type)
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        val image = Uri.parse("content://media/images/1")
        // Parsing the chooser result reaches the provider through this static field, so setting it
        // makes the parse go through the proxy; the finally block clears it so later tests in the
        // same JVM never see it.
        val providerField = WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }
        try {
            providerField.set(null, webViewParsingChooserResults())
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
            // The same result is delivered a second time, and picked must still hold one entry, so
            // the callback may be called at most once.
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        } finally {
            providerField.set(null, null)
        }
        assertEquals(1, picked.size)
        assertArrayEquals(arrayOf(image), picked.single())
    }

    @Test
    fun downloadsAreEnqueuedOnceStorageIsGranted() {
        // With storage already granted, Dexter shows nothing and the download goes straight to the
        // queue, with a toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        download(main.webView)
        assertEquals("파일을 다운로드 합니다.", ShadowToast.getTextOfLatestToast())
        // A download started from the popup is queued as well, which makes two requests.
        download(openPopup())
        assertEquals(2, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("http://www.webapp.example/files/a.pdf", request.uri.toString())
        assertEquals("application/pdf", request.mimeType)
        // The user agent passed to the listener is sent as a User-Agent header.
        assertTrue(request.requestHeaders.any { it.first == "User-Agent" && it.second == "agent" })
        assertEquals(Uri.parse("http://www.webapp.example/files/a.pdf"), shadowOf(downloads.getRequest(1)).uri)
    }

    @Test
    fun deniedStorageEnqueuesNothing() {
        download(main.webView)
        // Without storage permissions, Dexter starts its own activity to ask for them.
        val ask = shadowOf(main).nextStartedActivity
        assertEquals(DexterActivity::class.java.name, ask.component!!.className)
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, ask).setup().get()
        idleMainLooper()
        val asked = shadowOf(dexter).lastRequestedPermission
        // Every permission Dexter asked for is denied, whatever the list holds.
        val denied = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        idleMainLooper()
        // After the denial, nothing is enqueued.
        assertEquals(0, downloads.requestCount)
    }
}
