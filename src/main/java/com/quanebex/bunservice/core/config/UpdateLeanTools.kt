/*
 * Puts the flag into the given preferences under the LEAN_TOOLS key, replacing the previous entry
 * if present.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateLeanTools(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.LEAN_TOOLS] = value
}
