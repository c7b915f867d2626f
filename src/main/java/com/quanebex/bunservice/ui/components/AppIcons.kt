package com.quanebex.bunservice.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's icon set, Material's filled icons: contentCopy, link, shield, stop and wifi come from
 * the extended icon package, the rest from the core one.
 */
object AppIcons {
    val checkCircle: ImageVector get() = Icons.Filled.CheckCircle
    val contentCopy: ImageVector get() = Icons.Filled.ContentCopy
    val delete: ImageVector get() = Icons.Filled.Delete
    val keyboardArrowDown: ImageVector get() = Icons.Filled.KeyboardArrowDown
    val link: ImageVector get() = Icons.Filled.Link
    val playArrow: ImageVector get() = Icons.Filled.PlayArrow
    val search: ImageVector get() = Icons.Filled.Search
    val shield: ImageVector get() = Icons.Filled.Shield
    val stop: ImageVector get() = Icons.Filled.Stop
    val warning: ImageVector get() = Icons.Filled.Warning
    val wifi: ImageVector get() = Icons.Filled.Wifi

    // Navigation bar: server, tools, log and settings screens.
    val server: ImageVector get() = Icons.Filled.Home
    val tools: ImageVector get() = Icons.Filled.Build
    val log: ImageVector get() = Icons.AutoMirrored.Filled.List
    val settings: ImageVector get() = Icons.Filled.Settings
}
