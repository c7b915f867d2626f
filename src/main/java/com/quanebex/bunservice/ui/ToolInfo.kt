/*
 * Describes one tool by name, description, ordered parameters and category.
 */
package com.quanebex.bunservice.ui

data class ToolInfo(
    val name: String,
    val description: String,
    val params: List<ToolParam>,
    val category: ToolCategory,
)
