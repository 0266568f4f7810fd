/*
 * Holds one GPP field update as JSON and turns its value back into a plain Kotlin value.
 */
package com.usercentrics.sdk.unity.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import w5.g

@Serializable
data class UnitySetGPPConsentArgs(
    val sectionName: String,
    val fieldName: String,
    val value: JsonElement,
) {
    // Non-primitive values are passed on as their JSON text
    fun resolveValue(): Any {
        val primitive = (value as? JsonPrimitive) ?: return value.toString()

        // The checks run in order and the first non-null result wins, with l's result narrowed to
        // Int, i's widened to Double, and the raw content string as the fallback.
        return when {
            g.f(primitive) != null -> g.f(primitive)!!
            g.l(primitive) != null -> g.l(primitive)!!.toInt()
            g.i(primitive) != null -> g.i(primitive)!!.toDouble()
            else -> primitive.content
        }
    }
}
