package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the default number of build variants, clamped to 1..64.
 */
internal class DefaultBuildVariantsUpdate(private val value: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Out-of-range input is clamped, not rejected: 0 stores 1, 100 stores 64.
        prefs[SettingsManager.Keys.DEFAULT_BUILD_VARIANTS] = value.coerceIn(1, 64)
    }
}
