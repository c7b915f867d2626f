package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the edit auto-persist flag.
 */
internal class EditAutoPersistUpdate(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // After this edit the key is always present, even if it was absent before.
        prefs[SettingsManager.Keys.EDIT_AUTO_PERSIST] = value
    }
}
