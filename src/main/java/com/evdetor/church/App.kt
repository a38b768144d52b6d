/*
 * Creates the process-wide UserDefaults holder when the application starts. It then fetches the
 * Firebase instance token asynchronously and saves it through SharedPreference so it can be read
 * back later.
 */
package com.evdetor.church

import android.app.Application
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.evdetor.church._utils.SharedPreference
import com.evdetor.church._utils.UserDefaults

class App:Application() {
    private val TAG = "App"

    companion object{
        lateinit var prefs: UserDefaults
    }
    override fun onCreate() {
        // This is assigned before anything else so that code reading App.prefs never reaches the
        // lateinit field while it is still unset.
        prefs = UserDefaults(applicationContext)
        super.onCreate()
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener { instanceIdResult ->
            val newToken = instanceIdResult?.getToken()
            Log.i(TAG, "fcm token : " + newToken);
            if( newToken.isNullOrEmpty() == false ) SharedPreference.setFcmToken(this, newToken!!)
        }
    }

}
