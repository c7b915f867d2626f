/*
 * Stores the server port under TUNNEL_SERVER_PORT after clamping it.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelServerPort(
    preferences: MutablePreferences,
    value: Int
) {
    // Kept within 1–65535; 0 is saved as 1, 70000 as 65535.
    preferences[SettingsManager.Keys.TUNNEL_SERVER_PORT] = value.coerceIn(1, 65535)
}
