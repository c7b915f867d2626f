/*
 * Stores the count under MAX_BUILD_OUTPUTS after clamping it to 10..2000, so 2500 is saved as 2000
 * and 0 as 10.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateMaxBuildOutputs(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_BUILD_OUTPUTS] = value.coerceIn(10, 2000)
}
