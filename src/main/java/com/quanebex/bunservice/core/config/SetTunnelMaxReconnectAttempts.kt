/*
 * Stores the maximum reconnect attempt count under TUNNEL_MAX_RECONNECT after clamping it.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelMaxReconnectAttempts(
    preferences: MutablePreferences,
    value: Int
) {
    // Negative counts are saved as 0, and 5000 as 1000.
    preferences[SettingsManager.Keys.TUNNEL_MAX_RECONNECT] = value.coerceIn(0, 1000)
}
