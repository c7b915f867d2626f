/*
 * Writes PORT exactly as given into the preferences, with no clamping applied here.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun portEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.PORT] = value
}
