/*
 * Serializable reply holding protocol version, capabilities, server identity and optional
 * metadata.
 */
package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every field has a default, so no arguments are required.
 */
@Serializable
data class InitializeResult(
    val protocolVersion: String = "2025-06-18",
    val capabilities: ServerCapabilities = ServerCapabilities(),
    val serverInfo: ServerInfo = ServerInfo(),
    val _meta: JsonObject? = null
)
