package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores the "copy build output to work dir" flag.
 */
internal class BuildCopyToWorkDirUpdate(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    /**
     * Overwrites any stored value, so running this twice leaves the same state.
     */
    override suspend fun invoke(prefs: MutablePreferences) { prefs[SettingsManager.Keys.BUILD_COPY_TO_WORK_DIR] = value }
}
