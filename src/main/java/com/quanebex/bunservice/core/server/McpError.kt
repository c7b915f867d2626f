package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable

/**
 * The error member of a JSON-RPC 2.0 response: -32700 parse error, -32600 invalid request,
 * -32601 method not found, -32603 internal error; -32001/-32002 are this server's own codes.
 */
@Serializable
data class McpError(
    val code: Int,
    val message: String
)
