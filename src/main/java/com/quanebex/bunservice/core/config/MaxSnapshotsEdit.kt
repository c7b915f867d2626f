/*
 * Stores the cap under MAX_SNAPSHOTS clamped to 1..100, so 0 is saved as 1.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun maxSnapshotsEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_SNAPSHOTS] = value.coerceIn(1, 100)
}
