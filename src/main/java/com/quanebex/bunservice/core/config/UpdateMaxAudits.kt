/*
 * Clamps the count to 10..1000 and stores it under MAX_AUDITS, so an input of 3 is saved as 10.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateMaxAudits(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_AUDITS] = value.coerceIn(10, 1000)
}
