package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A JSON-RPC 2.0 response carrying either result or error.
 *
 * The server's Json uses encodeDefaults (so jsonrpc is always written) and explicitNulls = false
 * (so a null id, result or error is left out): an answer to a request without an id carries no
 * id, and only one of result and error ever appears.
 */
@Serializable
data class McpResponse(
    val jsonrpc: String = "2.0",
    val id: JsonElement? = null,
    val result: JsonObject? = null,
    val error: McpError? = null
)
