package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the disabled tools value as given.
 */
internal class DisabledToolsUpdate(private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Stored verbatim with no trimming or validation, so readers must handle any content.
        prefs[SettingsManager.Keys.DISABLED_TOOLS] = value
    }
}
