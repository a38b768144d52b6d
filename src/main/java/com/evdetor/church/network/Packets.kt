/*
 * Builds the form body for completing attendance from id, class and subject numbers.
 */
package com.evdetor.church.network

import okhttp3.FormBody

class Packets {
    fun completeAttend(
        id: String,
        classNo: String,
        subjectNo:String
    ): FormBody {
        return FormBody.Builder()
            .add("id", id)
            .add("classNo", classNo)
            .add("subjectNo", subjectNo)
            .build()
    }


}
