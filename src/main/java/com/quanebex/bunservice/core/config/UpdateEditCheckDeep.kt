/*
 * Stores the given flag in the mutable preferences under SettingsManager's EDIT_CHECK_DEEP key,
 * replacing any earlier value.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateEditCheckDeep(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.EDIT_CHECK_DEEP] = value
}
