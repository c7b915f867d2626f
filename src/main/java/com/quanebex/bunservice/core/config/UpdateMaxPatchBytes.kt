/*
 * Stores the value under MAX_PATCH_BYTES clamped to 1..65536, so 0 is saved as 1 and 100000 as
 * 65536.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateMaxPatchBytes(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.MAX_PATCH_BYTES] = value.coerceIn(1, 65536)
}
