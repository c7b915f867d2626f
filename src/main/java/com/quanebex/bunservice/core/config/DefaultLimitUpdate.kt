package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the default result limit, clamped to 10..500.
 */
internal class DefaultLimitUpdate(private val value: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Clamped, never rejected: 5 stores 10, 1000 stores 500, and 200 stays 200.
        prefs[SettingsManager.Keys.DEFAULT_LIMIT] = value.coerceIn(10, 500)
    }
}
