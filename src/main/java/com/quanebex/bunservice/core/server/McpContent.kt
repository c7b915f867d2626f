/*
 * Serializable content item: a required type tag with text that defaults to null.
 */
package com.quanebex.bunservice.core.server

import kotlinx.serialization.Serializable

@Serializable
data class McpContent(
    val type: String,
    val text: String? = null
)
