/*
 * Normalizes OUTPUT_CONFLICT_STRATEGY to two values: exactly "overwrite" is kept, and every other
 * string, empty included, is saved as "rename".
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun outputConflictStrategyEdit(preferences: MutablePreferences, value: String) {
    preferences[SettingsManager.Keys.OUTPUT_CONFLICT_STRATEGY] =
        if (value == "overwrite") "overwrite" else "rename"
}
