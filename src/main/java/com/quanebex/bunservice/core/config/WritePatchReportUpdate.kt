/*
 * Writes the given boolean to the WRITE_PATCH_REPORT preference key; an instance can be passed as
 * a suspend update function.
 */
package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

internal class WritePatchReportUpdate(
    private val value: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) { prefs[SettingsManager.Keys.WRITE_PATCH_REPORT] = value }
}
