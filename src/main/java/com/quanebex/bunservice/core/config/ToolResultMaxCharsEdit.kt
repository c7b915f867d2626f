/*
 * Stores TOOL_RESULT_MAX_CHARS clamped to 0..1,000,000, so 2,000,000 is saved as 1,000,000 and -1
 * as 0.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun toolResultMaxCharsEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.TOOL_RESULT_MAX_CHARS] = value.coerceIn(0, 1_000_000)
}
