/*
 * Exposes fixed status strings through companion getters, so callers compare results against one
 * shared spelling of each value.
 */
package com.evdetor.church._utils

interface Status {
    companion object {
        fun getOk():String = "ok"
        fun getError():String = "error"
        fun getNoreg():String = "noreg"
        fun getAlready():String = "already"
        fun getNobeacon():String = "nobeacon"
        fun getNotmatchbeacon():String = "notmatchbeacon"
    }

}
