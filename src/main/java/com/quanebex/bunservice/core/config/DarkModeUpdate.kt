package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the dark mode flag.
 */
internal class DarkModeUpdate(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    /**
     * Matches DataStore's edit transform signature, so an instance can be passed directly.
     */
    override suspend fun invoke(prefs: MutablePreferences) { prefs[SettingsManager.Keys.DARK_MODE] = value }
}
