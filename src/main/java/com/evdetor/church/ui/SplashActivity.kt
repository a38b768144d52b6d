/*
 * Shows the splash layout, then after 2300 ms opens MainActivity and finishes itself. onDestroy
 * removes the pending runnable, so a splash closed early never launches MainActivity.
 */
package com.evdetor.church.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.evdetor.church.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {
    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }

    private val SPLASH_DELAY: Long = 2300

    private var mDelayHandler: Handler? = null

    private val mRunnable = Runnable {
        // Covers a finish that has started but whose onDestroy has not yet removed the callback.
        if (!isFinishing) {
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        // Created in onCreate, so it posts to the main thread's looper.
        mDelayHandler = Handler()

        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }
}
