/*
 * Returns a DataStore edit block writing v to the auth-enabled preference key.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal fun authEnabledEdit(v: Boolean): suspend (MutablePreferences) -> Unit = { p -> p[SettingsManager.Keys.AUTH_ENABLED] = v }
