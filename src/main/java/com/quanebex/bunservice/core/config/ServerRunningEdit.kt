/*
 * Records the SERVER_RUNNING flag unchanged into the mutable preferences passed in.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun serverRunningEdit(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.SERVER_RUNNING] = value
}
