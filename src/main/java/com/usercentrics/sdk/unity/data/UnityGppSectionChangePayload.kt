/*
 * Wraps the string from an e payload in a serializable class.
 */
package com.usercentrics.sdk.unity.data

import kotlinx.serialization.Serializable
import s3.e

@Serializable
data class UnityGppSectionChangePayload(
    val data: String,
) {
    constructor(payload: e) : this(
        data = payload.a(),
    )
}
