/*
 * Writes the flag into the passed preferences under the EDIT_STRICT_VALIDATION key, overwriting
 * whatever was stored there.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateEditStrictValidation(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.EDIT_STRICT_VALIDATION] = value
}
