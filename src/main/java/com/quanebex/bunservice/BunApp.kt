package com.quanebex.bunservice

import android.app.Application
import com.quanebex.bunservice.core.config.SettingsManager
import com.quanebex.bunservice.engine.FileUtils
import com.quanebex.bunservice.tools.ToolRegistry
import com.velvolor.app.KeepAliveBootstrap

/**
 * The Application: holds the process-wide settings store and tool registry that the screens, the
 * view model and the engines reach through [instance].
 */
class BunApp : Application() {

    /** Created on first use, so a process that never reads settings never opens the store. */
    val settingsManager: SettingsManager by lazy { SettingsManager(this) }

    /**
     * Building the registry constructs every tool engine, so it waits until the first screen or
     * server start asks for it instead of slowing down onCreate.
     */
    val toolRegistry: ToolRegistry by lazy { ToolRegistry(this) }

    override fun onCreate() {
        super.onCreate()
        current = this
        // The file tools resolve ~ and relative paths under the app's own storage.
        FileUtils.homeDir = filesDir.absolutePath
        // The keep-alive foreground service comes up with the app; a failure there is logged by
        // the bootstrap and does not stop the app.
        KeepAliveBootstrap.start(this)
    }

    companion object {
        @Volatile
        private var current: BunApp? = null

        /**
         * The running Application. Its JVM getter is renamed so that it does not clash with the
         * Java-style [getInstance] that other callers use.
         */
        val instance: BunApp
            @JvmName("requireInstance")
            get() = current ?: throw IllegalStateException("BunApp has not been created yet")

        /** Java-style accessor; also static on BunApp for Java callers. */
        @JvmStatic
        fun getInstance(): BunApp = instance
    }
}
