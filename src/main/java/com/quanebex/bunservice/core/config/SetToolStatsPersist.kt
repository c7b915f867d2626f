/*
 * Stores the given Boolean under the TOOL_STATS_PERSIST key of the caller's mutable preferences,
 * unvalidated.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setToolStatsPersist(
    preferences: MutablePreferences,
    value: Boolean
) {
    preferences[SettingsManager.Keys.TOOL_STATS_PERSIST] = value
}
