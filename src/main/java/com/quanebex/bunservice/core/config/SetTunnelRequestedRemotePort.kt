/*
 * Stores the requested remote port under TUNNEL_REMOTE_PORT after clamping it.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelRequestedRemotePort(
    preferences: MutablePreferences,
    value: Int
) {
    // 0 is accepted here, unlike the server port; 70000 is saved as 65535.
    preferences[SettingsManager.Keys.TUNNEL_REMOTE_PORT] = value.coerceIn(0, 65535)
}
