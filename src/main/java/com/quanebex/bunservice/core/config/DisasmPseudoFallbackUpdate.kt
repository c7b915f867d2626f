package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the disassembly pseudo fallback flag.
 */
internal class DisasmPseudoFallbackUpdate(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Plain boolean write; unlike the numeric edits, there is no range to enforce.
        prefs[SettingsManager.Keys.DISASM_PSEUDO_FALLBACK] = value
    }
}
