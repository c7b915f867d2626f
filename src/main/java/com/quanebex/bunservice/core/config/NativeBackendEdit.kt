/*
 * Stores NATIVE_BACKEND only as "none" or "rizin"; any other string, including "Rizin" with
 * different casing, is saved as "none".
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun nativeBackendEdit(preferences: MutablePreferences, value: String) {
    preferences[SettingsManager.Keys.NATIVE_BACKEND] = if (value in setOf("none", "rizin")) value else "none"
}
