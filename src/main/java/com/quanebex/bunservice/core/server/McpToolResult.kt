/*
 * Serializable tool outcome: content items plus an isError flag defaulting to false.
 */
package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable

@Serializable
data class McpToolResult(
    val content: List<McpContent>,
    val isError: Boolean = false,
)
