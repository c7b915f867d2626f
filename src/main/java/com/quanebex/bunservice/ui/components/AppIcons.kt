package com.quanebex.bunservice.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's icon set, all taken from material-icons-core. The copy, link, shield, stop and wifi
 * glyphs exist only in the extended icon set, which is not bundled, so each of those names maps to
 * the nearest core icon in meaning.
 */
object AppIcons {
    val checkCircle: ImageVector get() = Icons.Filled.CheckCircle
    // "Copy" hands the text on to another place, so the share glyph stands in for it.
    val contentCopy: ImageVector get() = Icons.Filled.Share
    val delete: ImageVector get() = Icons.Filled.Delete
    val keyboardArrowDown: ImageVector get() = Icons.Filled.KeyboardArrowDown
    // Used on the buttons that copy an endpoint URL: an arrow sending the address out.
    val link: ImageVector get() = Icons.AutoMirrored.Filled.Send
    val playArrow: ImageVector get() = Icons.Filled.PlayArrow
    val search: ImageVector get() = Icons.Filled.Search
    // Marks bearer-token auth, so a lock reads as "protected" like a shield.
    val shield: ImageVector get() = Icons.Filled.Lock
    // Stops the server; the cross is the closest core glyph to a stop square.
    val stop: ImageVector get() = Icons.Filled.Close
    val warning: ImageVector get() = Icons.Filled.Warning
    // The LAN address: a pin for where the device sits on the local network.
    val wifi: ImageVector get() = Icons.Filled.Place

    // Navigation bar: server, tools, log and settings screens.
    val server: ImageVector get() = Icons.Filled.Home
    val tools: ImageVector get() = Icons.Filled.Build
    val log: ImageVector get() = Icons.AutoMirrored.Filled.List
    val settings: ImageVector get() = Icons.Filled.Settings
}
