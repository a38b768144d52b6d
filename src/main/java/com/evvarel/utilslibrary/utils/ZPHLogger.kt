/*
 * Mixin logging helpers: any implementing class logs at each Android priority, tagged with its
 * runtime simple class name. A shared companion flag turns all of it on or off.
 */
package com.evvarel.utilslibrary.utils

import android.util.Log

interface ZPHLogger {

    companion object {
        /**
         * Global switch, read on every call; setting it false silences every implementer.
         */
        var SHOW_LOG = true
    }

    /**
     * The lambda runs before the flag check, so its string is built even when logging is off.
     */
    fun verbose(execute: () -> String) {
        verbose(execute())
    }

    fun verbose(content: String) {
        if (SHOW_LOG) {
            Log.v(this.javaClass.simpleName, content)
        }
    }

    fun info(execute: () -> String) {
        info(execute())
    }

    fun info(content: String) {
        if (SHOW_LOG) {
            Log.i(this.javaClass.simpleName, content)
        }
    }

    fun warn(execute: () -> String) {
        warn(execute())
    }

    fun warn(content: String) {
        if (SHOW_LOG) {
            Log.w(this.javaClass.simpleName, content)
        }
    }

    fun debug(execute: () -> String) {
        debug(execute())
    }

    fun debug(content: String) {
        if (SHOW_LOG) {
            Log.d(this.javaClass.simpleName, content)
        }
    }

    fun error(execute: () -> String) {
        error(execute())
    }

    fun error(content: String) {
        if (SHOW_LOG) {
            Log.e(this.javaClass.simpleName, content)
        }
    }
}
