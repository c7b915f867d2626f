/*
 * Stores the given Boolean under the TUNNEL_USE_TLS key of the caller's mutable preferences.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelUseTls(
    preferences: MutablePreferences,
    value: Boolean
) {
    preferences[SettingsManager.Keys.TUNNEL_USE_TLS] = value
}
