/*
 * Stores REQUEST_TIMEOUT_MS clamped to 5000..300000 before writing, so 1000 is saved as 5000.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun requestTimeoutMsEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.REQUEST_TIMEOUT_MS] = value.coerceIn(5000, 300000)
}
