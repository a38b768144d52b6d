/*
 * Tests NetworkUtil against MockWebServer, and also ResourceUtil and ZPHLogger. request() sends a
 * Packets body and then pumps the main looper until Answer records either a success or a failure.
 * Answer also notes whether its callback ran on the main looper, which every network test asserts.
 */
package com.evdetor.church

import android.os.Looper
import com.evdetor.church.network.NetworkUtil
import com.evdetor.church.network.Packets
import com.evvarel.utilslibrary.utils.ResourceUtil
import com.evvarel.utilslibrary.utils.ZPHLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(AppTestRunner::class)
class ServerAndUtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Records the outcome of one call; only the two callbacks write its fields.
     */
    private class Answer : NetworkUtil.ResultListener {
        var body: String? = null
        var failed = false
        var onMainThread = false

        override fun success(call: Call, jsonData: String) {
            body = jsonData
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
        }

        override fun fail(call: Call, e: IOException?) {
            failed = true
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
        }
    }

    private fun request(method: String, url: String): Answer {
        val answer = Answer()
        // GET and POST take the same params; for POST they arrive form-encoded in the body, which
        // is checked below.
        NetworkUtil.instance.request(app, method, url, params = Packets().completeAttend("u1", "c1", "s1"), resultListener = answer)
        // If no callback arrives within idleUntil's tries, the answer comes back with body null
        // and failed false, so the asserts that follow fail.
        idleUntil { answer.body != null || answer.failed }
        return answer
    }

    @Test
    fun serverCallsAnswerOnTheMainThread() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"result":"ok"}"""))
            server.enqueue(MockResponse().setBody("posted"))
            val get = request(NetworkUtil.HTTP_GET, server.url("/attend").toString())
            assertEquals("""{"result":"ok"}""", get.body)
            assertTrue(get.onMainThread)
            // takeRequest returns the recorded requests in order, so this one is the GET.
            assertEquals("GET", server.takeRequest().method)

            assertEquals("posted", request(NetworkUtil.HTTP_POST, server.url("/attend").toString()).body)
            val post = server.takeRequest()
            assertEquals("POST", post.method)
            // completeAttend("u1", "c1", "s1") becomes the id, classNo and subjectNo fields, in
            // that order.
            assertEquals("id=u1&classNo=c1&subjectNo=s1", post.body.readUtf8())
        }
    }

    @Test
    fun unreachableServerOrCutBodyFailsOnTheMainThread() {
        // Starting the server and then shutting it down yields a url on a port where nothing
        // listens, so the connection fails.
        val url = MockWebServer().run { start(); url("/attend").toString().also { shutdown() } }
        val answer = request(NetworkUtil.HTTP_GET, url)
        assertTrue(answer.failed)
        assertTrue(answer.onMainThread)

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"result":"ok"}""").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
            val cut = request(NetworkUtil.HTTP_GET, server.url("/attend").toString())
            assertTrue(cut.failed)
            assertTrue(cut.onMainThread)
        }
    }

    @Test
    fun resourceIdsAreFoundByNameOrZero() {
        assertEquals(R.string.app_name, ResourceUtil.getIdByName(app, "string", "app_name"))
        // An unknown name and an unknown resource class both give 0 rather than throwing.
        assertEquals(0, ResourceUtil.getIdByName(app, "string", "no_such_name"))
        assertEquals(0, ResourceUtil.getIdByName(app, "no_such_class", "app_name"))
    }

    @Test
    fun loggerLogsOnlyWhileSwitchedOn() {
        // An object with no overrides uses the interface's default logging methods.
        val logger = object : ZPHLogger {}
        try {
            // SHOW_LOG is shared state, so the finally block switches it back on even if info
            // throws, keeping later logging intact.
            ZPHLogger.SHOW_LOG = false
            logger.info("hidden")
        } finally {
            ZPHLogger.SHOW_LOG = true
        }
        logger.info { "shown" }
        // Filtering on the two messages ignores any other logs that ShadowLog collected during the
        // test; the lambda form of info must log too.
        assertEquals(listOf("shown"), ShadowLog.getLogs().map { it.msg }.filter { it == "hidden" || it == "shown" })
    }
}
