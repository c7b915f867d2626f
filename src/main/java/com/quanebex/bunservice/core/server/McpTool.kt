package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One entry of tools/list. The field names are the MCP wire names, so the registry's tools are
 * serialized as they are, without a mapping step.
 */
@Serializable
data class McpTool(
    val name: String,
    val description: String,
    val inputSchema: JsonObject
)
