/*
 * Clamps the byte count to 16..4096 before storing it under HEXDUMP_MAX_BYTES, so 5 becomes 16 and
 * 9000 becomes 4096.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateHexdumpMaxBytes(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.HEXDUMP_MAX_BYTES] = value.coerceIn(16, 4096)
}
