/*
 * Stores and reads the Firebase messaging token in its own private preferences file, kept apart
 * from UserDefaults' file.
 */
package com.evdetor.church._utils

import android.content.Context

class SharedPreference {
    companion object {
        private const val FCM_DATA = "fcm_data"
        private const val FCM_DATA_TOKEN = "fcm_data_token"

        fun setFcmToken(context: Context, token: String) {
            val prefs = context.getSharedPreferences(FCM_DATA, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(FCM_DATA_TOKEN, token)
            editor.apply()
        }

        fun getFcmToken(context: Context): String? {
            val prefs = context.getSharedPreferences(FCM_DATA, Context.MODE_PRIVATE)
            // Returns an empty string, not null, when no token has been saved yet.
            return prefs.getString(FCM_DATA_TOKEN, "")
        }

    }
}
