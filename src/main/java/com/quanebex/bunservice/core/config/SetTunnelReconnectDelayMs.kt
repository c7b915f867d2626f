/*
 * Stores the reconnect delay under TUNNEL_RECONNECT_DELAY after clamping it.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelReconnectDelayMs(
    preferences: MutablePreferences,
    value: Long
) {
    // Kept within 500–60,000 ms; for example, 100 is saved as 500.
    preferences[SettingsManager.Keys.TUNNEL_RECONNECT_DELAY] =
        value.coerceIn(500L, 60_000L)
}
