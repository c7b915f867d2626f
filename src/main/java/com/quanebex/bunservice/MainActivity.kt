package com.quanebex.bunservice

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.quanebex.bunservice.ui.AppViewModel
import com.quanebex.bunservice.ui.components.AppIcons
import com.quanebex.bunservice.ui.screens.LogScreen
import com.quanebex.bunservice.ui.screens.ServerScreen
import com.quanebex.bunservice.ui.screens.SettingsScreen
import com.quanebex.bunservice.ui.screens.ToolsScreen
import com.quanebex.bunservice.ui.theme.AccentColor
import com.quanebex.bunservice.ui.theme.BunServiceTheme

/**
 * The launcher Activity: one view model shared by the four screens, switched by a bottom
 * navigation bar.
 */
class MainActivity : ComponentActivity() {

    private val viewModel: AppViewModel by viewModels { AppViewModel.Factory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val settings by viewModel.settings.collectAsState()
            // An index outside the enum (e.g. from an older store) falls back to the first accent.
            val accent = AccentColor.entries.getOrElse(settings.accentColorIndex) { AccentColor.BLUE }
            BunServiceTheme(darkTheme = settings.darkMode, accentColor = accent) {
                // Saved across configuration changes so a rotation keeps the open screen.
                var selected by rememberSaveable { mutableIntStateOf(0) }
                Scaffold(
                    bottomBar = {
                        // Surface rather than the scheme's default container, which the theme
                        // leaves at Material's tinted baseline.
                        NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                            destinations.forEachIndexed { index, dest ->
                                NavigationBarItem(
                                    selected = selected == index,
                                    onClick = { selected = index },
                                    icon = { Icon(dest.icon, contentDescription = null) },
                                    label = { Text(dest.label) },
                                )
                            }
                        }
                    }
                ) { innerPadding ->
                    Box(Modifier.fillMaxSize().padding(innerPadding)) {
                        when (selected) {
                            0 -> ServerScreen(viewModel)
                            1 -> ToolsScreen(viewModel)
                            2 -> LogScreen(viewModel)
                            else -> SettingsScreen(viewModel)
                        }
                    }
                }
            }
        }
    }

    private class Destination(val label: String, val icon: ImageVector)

    private companion object {
        /** Bar order matches the `when` above: server, tools, log, settings. */
        val destinations = listOf(
            Destination("服务", AppIcons.server),
            Destination("工具", AppIcons.tools),
            Destination("日志", AppIcons.log),
            Destination("设置", AppIcons.settings),
        )
    }
}
