/*
 * Stores the value under MAX_REQUEST_KB clamped to 64..16384, so 20000 is saved as 16384.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun maxRequestKbEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_REQUEST_KB] = value.coerceIn(64, 16384)
}
