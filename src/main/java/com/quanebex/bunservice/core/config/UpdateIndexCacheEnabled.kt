/*
 * Records the flag under INDEX_CACHE_ENABLED in the supplied preferences, overwriting any value
 * already there.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateIndexCacheEnabled(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.INDEX_CACHE_ENABLED] = value
}
