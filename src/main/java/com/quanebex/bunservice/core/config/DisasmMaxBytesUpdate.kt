package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the maximum disassembly byte count, clamped to 256..65536.
 */
internal class DisasmMaxBytesUpdate(private val value: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Keeps the stored maximum within 256..65536: 100 stores 256.
        prefs[SettingsManager.Keys.DISASM_MAX_BYTES] = value.coerceIn(256, 65536)
    }
}
