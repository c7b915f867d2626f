/*
 * Returns a DataStore edit block writing v to the accent-color preference key.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal fun accentColorEdit(v: Int): suspend (MutablePreferences) -> Unit = { p -> p[SettingsManager.Keys.ACCENT_COLOR] = v }
