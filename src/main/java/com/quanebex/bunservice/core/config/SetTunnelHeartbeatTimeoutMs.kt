/*
 * Stores the heartbeat timeout under TUNNEL_HEARTBEAT_TIMEOUT after clamping it.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelHeartbeatTimeoutMs(
    preferences: MutablePreferences,
    value: Long
) {
    // Kept within 5,000–300,000 ms; for example, 1,000 is saved as 5,000.
    preferences[SettingsManager.Keys.TUNNEL_HEARTBEAT_TIMEOUT] =
        value.coerceIn(5_000L, 5 * 60_000L)
}
