/*
 * Sets the EMULATION_ENABLED key in the given preferences to the flag, with no checks because any
 * Boolean is accepted.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateEmulationEnabled(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.EMULATION_ENABLED] = value
}
