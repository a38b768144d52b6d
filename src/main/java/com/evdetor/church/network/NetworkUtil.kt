/*
 * Sends form-posted or GET requests through a shared OkHttpClient and hands each outcome to a
 * ResultListener on the main thread. request builds the call from the method string and enqueues
 * it. OkHttp then runs the callback on a background thread, and both onFailure and onResponse post
 * back to the main looper before calling the listener. The response body is passed on as raw text,
 * with no parsing here. client lives in the companion and is replaced whenever a NetworkUtil is
 * built or instance is read, so a request uses whichever client was set last.
 */
package com.evdetor.church.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evdetor.church._utils.LogManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

open class NetworkUtil {
    var context: Context? = null

    init {
        client = OkHttpClient()
    }

    fun request(
        context: Context,
        method: String,
        url: String,
        packet: String = "",
        params: FormBody,
        resultListener: ResultListener?
    ) {
        // Since instance returns one shared object, this field keeps only the context of the
        // latest call.
        this.context = context
        val builder: Request.Builder
        // Only HTTP_POST attaches the form body with a form-urlencoded header. Any other method
        // string builds a GET, and params goes unused.
        if (method == HTTP_POST) {
            builder = Request.Builder().url(url).post(params)
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded")
        } else {
            builder = Request.Builder().url(url).get()
        }
        // client is never null here, because the init block sets it whenever a NetworkUtil is
        // created.
        client!!.newCall(builder.build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    try {
                        Handler(Looper.getMainLooper()).post { resultListener?.fail(call, e) }
                    } catch (ex: Exception) {
                        // This fallback runs only if posting to the main looper throws. The
                        // listener is then called on the OkHttp thread, with no exception.
                        resultListener?.fail(call, null)
                        LogManager.log("onFailure Exception e: _" + url + "_   " + ex.message)
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    val requestUrl = response.request().url()
                    LogManager.log(
                        "Call Request: " + requestUrl.toString()
                    )
                    try {
                        // string() reads the whole body and closes it, so it can run only once. A
                        // missing body makes body()!! throw, which lands in the Exception branch
                        // below.
                        val jsonData = response.body()!!.string()
                        LogManager.log("onResponse $jsonData")
                        Handler(Looper.getMainLooper()).post {  resultListener?.success(call,
                            jsonData
                        ) }
                    } catch (e: JSONException) {
                        LogManager.log("onResponse JSONException e: _" + url + "_   " + e.message)
                    } catch (e: Exception) {
                        LogManager.log("onResponse Exception e: _" + url + "_   " + e.message)
                        // as? keeps an IOException, such as a connection dropped mid-read, but
                        // turns anything else into null, e.g. the NullPointerException from a
                        // missing body.
                        Handler(Looper.getMainLooper()).post { resultListener?.fail(call, e as? IOException) }
                    }
                }
            })
    }

    interface ResultListener {
        fun success(call: Call, jsonData: String)
        fun fail(call: Call, e: IOException?)
    }

    companion object {

        const val CAN_OUTPUT_LOG = true
        @JvmField
        val IS_REAL_SERVER = false
        const val DEFAULT_LIST_LIMIT = 20
        const val MAX_LIST_LIMIT = 50
        const val APP_TYPE = "ETSUS"
        const val HTTP_GET = "HTTP_GET"
        const val HTTP_POST = "HTTP_POST"
        const val HTTP_DELETE = "HTTP_DELETE"
        const val HTTP_PUT = "HTTP_PUT"

        var showProgress = false
        var showToast: Boolean? = null

        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        var client: OkHttpClient? = null

        private val networkUtil = NetworkUtil()

        /**
         * Each read returns the same networkUtil but installs a fresh OkHttpClient. Calls already
         * enqueued keep the client they were made with.
         */
        val instance: NetworkUtil
            get() {
                client = OkHttpClient()
                return networkUtil
            }
    }
}
