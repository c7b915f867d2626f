package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A JSON-RPC 2.0 request or notification.
 *
 * jsonrpc and method default to "" so a body missing them still decodes and is answered with
 * Invalid Request (-32600) instead of a parse error. The id is kept as a raw element because
 * clients send strings or numbers and expect the same value back; a notification has none.
 */
@Serializable
data class McpRequest(
    val jsonrpc: String = "",
    val method: String = "",
    val id: JsonElement? = null,
    val params: JsonObject? = null
)
