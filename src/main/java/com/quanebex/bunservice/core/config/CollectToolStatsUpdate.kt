package com.quanebex.bunservice.core.config

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences edit that stores whether tool statistics are collected.
 */
internal class CollectToolStatsUpdate(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    /**
     * Writes the flag unconditionally, so the last edit applied wins over earlier ones.
     */
    override suspend fun invoke(prefs: MutablePreferences) { prefs[SettingsManager.Keys.COLLECT_TOOL_STATS] = value }
}
