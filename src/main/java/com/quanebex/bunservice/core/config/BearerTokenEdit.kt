/*
 * Returns a DataStore edit block writing v as the stored bearer token.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal fun bearerTokenEdit(v: String): suspend (MutablePreferences) -> Unit = { p -> p[SettingsManager.Keys.BEARER_TOKEN] = v }
