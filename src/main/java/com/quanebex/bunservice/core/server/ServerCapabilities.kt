/*
 * Serializable capability set whose defaults advertise tools with listChanged set to false, plus
 * empty resources and prompts objects.
 */
package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class ServerCapabilities(
    val tools: JsonObject = JsonObject(mapOf("listChanged" to JsonPrimitive(false))),
    val resources: JsonObject = JsonObject(emptyMap()),
    val prompts: JsonObject = JsonObject(emptyMap())
)
