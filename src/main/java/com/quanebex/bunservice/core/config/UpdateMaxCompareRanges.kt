/*
 * Clamps the value to 10..5000 before writing it under MAX_COMPARE_RANGES, so a negative input
 * such as -1 is saved as 10.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateMaxCompareRanges(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_COMPARE_RANGES] = value.coerceIn(10, 5000)
}
