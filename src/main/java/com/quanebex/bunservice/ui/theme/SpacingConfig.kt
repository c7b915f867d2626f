/*
 * Theme-wide shape setting; cornerRadius is in dp and sets the log cards' corners.
 */
package com.quanebex.bunservice.ui.theme

data class SpacingConfig(
    val cornerRadius: Int = 10
)
