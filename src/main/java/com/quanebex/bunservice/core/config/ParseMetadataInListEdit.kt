/*
 * Writes the PARSE_METADATA_IN_LIST flag unchanged into the mutable preferences passed in.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

suspend fun parseMetadataInListEdit(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsManager.Keys.PARSE_METADATA_IN_LIST] = value
}
