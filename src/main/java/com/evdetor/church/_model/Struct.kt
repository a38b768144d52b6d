/*
 * Holds the record type for a class entry, with every field nullable and defaulting to an empty
 * string.
 */
package com.evdetor.church._model

class Struct {
    data class ClassInfo(var id:String? = "", var classNo:String? = "", var subjectNo:String? = "", var beacon:String? = "", var uuid:String? = "")
}
