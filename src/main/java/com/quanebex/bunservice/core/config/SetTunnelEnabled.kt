/*
 * Stores the given Boolean under the TUNNEL_ENABLED key of the caller's mutable preferences.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelEnabled(
    preferences: MutablePreferences,
    value: Boolean
) {
    preferences[SettingsManager.Keys.TUNNEL_ENABLED] = value
}
