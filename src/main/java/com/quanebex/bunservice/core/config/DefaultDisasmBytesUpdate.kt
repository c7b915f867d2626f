package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the default disassembly byte count, clamped to 16..16384.
 */
internal class DefaultDisasmBytesUpdate(private val value: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Clamped rather than rejected: 8 stores 16, 20000 stores 16384.
        prefs[SettingsManager.Keys.DEFAULT_DISASM_BYTES] = value.coerceIn(16, 16384)
    }
}
