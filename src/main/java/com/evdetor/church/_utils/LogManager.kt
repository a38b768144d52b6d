/*
 * Writes every message at error level under the fixed LogManager tag.
 */
package com.evdetor.church._utils

import android.util.Log

class LogManager {
    companion object{
        val TAG = "LogManager"
        fun log (string: String){
            Log.e(TAG,string)
        }
    }
   }
