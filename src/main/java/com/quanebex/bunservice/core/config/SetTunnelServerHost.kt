/*
 * Stores the given string unchanged under the TUNNEL_SERVER_HOST key of the caller's mutable
 * preferences.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelServerHost(
    preferences: MutablePreferences,
    value: String
) {
    preferences[SettingsManager.Keys.TUNNEL_SERVER_HOST] = value
}
