package com.evdetor.church

import android.content.Intent
import android.os.Looper
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.evdetor.church.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** MainActivity started as the app starts it; a device's WebView creates the CookieSyncManager. */
fun mainScreen(intent: Intent? = null): ActivityController<MainActivity> {
    CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

val MainActivity.webView: WebView get() = findViewById(R.id.webView)

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until done, for work that other threads (Glide, OkHttp) hand back to it. */
fun idleUntil(done: () -> Boolean) {
    repeat(200) {
        if (done()) return
        idleMainLooper()
        Thread.sleep(25)
    }
}
