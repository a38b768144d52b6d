/*
 * Checks the splash screen: after the main looper's clock passes the splash delay, the splash must
 * be finishing and must have started MainActivity, which loads the web app's home url when built
 * from that intent.
 */
package com.evdetor.church

import android.os.Looper
import com.evdetor.church.ui.MainActivity
import com.evdetor.church.ui.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class LaunchTest {
    @Test
    fun splashOpensTheWebScreenAfterItsDelay() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // Advances the paused main looper by 2300 ms, running every delayed post due by then
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300))

        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("https://www.webapp.example", shadowOf(mainScreen(next).get().webView).lastLoadedUrl)
    }
}
