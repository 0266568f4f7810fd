/*
 * Builds a serializable data class from a c object, copying b() and a() directly and converting
 * the nested section maps of c() into JSON elements so kotlinx.serialization can encode them.
 */
package com.usercentrics.sdk.unity.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import s3.c

@Serializable
data class UnityGppData(
    val gppString: String,
    val applicableSections: List<Int>,
    val sections: Map<String, Map<String, JsonElement>>,
) {
    constructor(gppData: c) : this(
        gppString = gppData.b(),
        applicableSections = gppData.a(),
        sections = convertSections(gppData.c()),
    )
}

/**
 * Both map levels keep their keys, and each field value is converted by its runtime type; for
 * example, a Float 1.5f matches no branch and becomes the string primitive "1.5".
 */
private fun convertSections(sections: Map<String, Map<String, Any?>>): Map<String, Map<String, JsonElement>> {
    return sections.mapValues { (_, fields) ->
        fields.mapValues { (_, value) ->
            when (value) {
                null -> JsonNull
                is Boolean -> JsonPrimitive(value)
                is Int -> JsonPrimitive(value)
                is Long -> JsonPrimitive(value)
                is Double -> JsonPrimitive(value)
                is String -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            }
        }
    }
}
