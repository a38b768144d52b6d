/*
 * Looks up an Android resource id at runtime by reflecting over the app's generated R class. It
 * picks the nested class whose name after "$" matches className, then reads the static int field
 * named resourceName.
 */
package com.evvarel.utilslibrary.utils

import android.content.Context

object ResourceUtil {
    @JvmStatic
    fun getIdByName(
        context: Context,
        className: String,
        resourceName: String
    ): Int {
        val packageName = context.packageName
        // Stays 0 when no nested class or field matches or any reflection step throws, so 0 means
        // not found.
        var id = 0
        try {
            val r = Class.forName("$packageName.R")
            val classes = r.classes
            var desireClass: Class<*>? = null
            for (c in classes) {
                // nested R classes are named like "<package>.R$string"
                if (c.name.split("$")[1] == className) {
                    desireClass = c
                    break
                }
            }
            if (desireClass != null) {
                // The field is static, so getInt ignores the object argument.
                id = desireClass.getField(resourceName).getInt(desireClass)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return id
    }
}
