/*
 * Serializable tool request: a name plus optional JSON-object arguments, null when omitted.
 */
package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class McpToolCall(
    val name: String,
    val arguments: JsonObject? = null,
)
