/*
 * Per-card replay status: running flag, outcome, elapsed time and result.
 */
package com.quanebex.bunservice.ui.screens

data class ReplayState(
    val loading: Boolean = false,
    val success: Boolean = false,
    val durationMs: Long = 0,
    val resultText: String = ""
)
