/*
 * Writes the value under MAX_CONCURRENT_TOOLS limited to 1..16, so 0 becomes 1 and 32 becomes 16.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateMaxConcurrentTools(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_CONCURRENT_TOOLS] = value.coerceIn(1, 16)
}
