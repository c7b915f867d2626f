/*
 * Describes one tool parameter; its type is a plain string, not an enum.
 */
package com.quanebex.bunservice.ui

data class ToolParam(
    val name: String,
    val type: String,
    val required: Boolean,
    val description: String,
)
