/*
 * Wraps the private preferences file named prefs. It holds one stored id and exposes the raw
 * SharedPreferences for any other keys.
 */
package com.evdetor.church._utils

import android.content.Context
import android.content.SharedPreferences

class UserDefaults(context: Context) {

    val PREFS_FILENAME = "prefs"
    private val KEY_ID = "KEY_ID"

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    fun getPrefs(): SharedPreferences {
        return prefs
    }

    fun getId(): String? {
        return prefs.getString(KEY_ID, "")
    }

    fun setId(value: String?) {
        prefs.edit().putString(KEY_ID, value).apply()
    }

    fun deleteUserInfo() {
        // Clears every key in this file, including any written through getPrefs. It commits
        // synchronously, unlike setId, which uses the asynchronous apply.
        prefs.edit().clear().commit()
    }

}
