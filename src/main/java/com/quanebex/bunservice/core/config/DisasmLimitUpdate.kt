package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the disassembly limit, clamped to 20..5000.
 */
internal class DisasmLimitUpdate(private val value: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Clamped to 20..5000: negative input stores 20, and 9000 stores 5000.
        prefs[SettingsManager.Keys.DISASM_LIMIT] = value.coerceIn(20, 5000)
    }
}
