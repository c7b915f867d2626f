/*
 * Serializable name and version pair, with defaults used when constructed without arguments.
 */
package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable

@Serializable
data class ServerInfo(val name: String = "BunService MCP Server", val version: String = "1.0.0")
