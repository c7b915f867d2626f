/*
 * Returns a DataStore edit block that stores v as the auto-snapshot-before-edit flag.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal fun autoSnapshotBeforeEditEdit(v: Boolean): suspend (MutablePreferences) -> Unit = { p -> p[SettingsManager.Keys.AUTO_SNAPSHOT_BEFORE_EDIT] = v }
