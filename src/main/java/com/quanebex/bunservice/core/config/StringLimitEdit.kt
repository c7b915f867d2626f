/*
 * Stores STRING_LIMIT clamped to 10..1000, so a value of 5000 is saved as 1000.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun stringLimitEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.STRING_LIMIT] = value.coerceIn(10, 1000)
}
