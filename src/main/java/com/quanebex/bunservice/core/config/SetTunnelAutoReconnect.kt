/*
 * Stores the given Boolean under the TUNNEL_AUTO_RECONNECT key of the caller's mutable
 * preferences, unvalidated.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelAutoReconnect(
    preferences: MutablePreferences,
    value: Boolean
) {
    preferences[SettingsManager.Keys.TUNNEL_AUTO_RECONNECT] = value
}
