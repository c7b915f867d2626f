/*
 * Stores TOOL_CALL_RATE_LIMIT_PER_MIN clamped to 0..60000, so negative input such as -5 is saved
 * as 0.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun toolCallRateLimitPerMinEdit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsManager.Keys.TOOL_CALL_RATE_LIMIT_PER_MIN] = value.coerceIn(0, 60000)
}
