/*
 * Stores the given string unchanged under the TUNNEL_SECRET key of the caller's mutable
 * preferences.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setTunnelSecret(
    preferences: MutablePreferences,
    value: String
) {
    preferences[SettingsManager.Keys.TUNNEL_SECRET] = value
}
