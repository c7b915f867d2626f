/*
 * Fixed palette: light and dark primary pairs for each AccentColor, plus light and dark pairs for
 * background, surfaces, text and separators. BunServiceTheme maps these into Material color scheme
 * roles.
 */
package com.quanebex.bunservice.ui.theme

import androidx.compose.ui.graphics.Color

// 主色系（浅色 / 深色）
val BluePrimary = Color(0xFF007AFF)
val BlueDark = Color(0xFF0A84FF)

val TealPrimary = Color(0xFF30B0C7)
val TealDark = Color(0xFF40C8E0)

val IndigoPrimary = Color(0xFF5856D6)
val IndigoDark = Color(0xFF5E5CE6)

val PurplePrimary = Color(0xFFAF52DE)
val PurpleDark = Color(0xFFBF5AF2)

val GreenPrimary = Color(0xFF34C759)
val GreenDark = Color(0xFF30D158)

val OrangePrimary = Color(0xFFFF9500)
val OrangeDark = Color(0xFFFF9F0A)

val RedPrimary = Color(0xFFFF3B30)
val RedDark = Color(0xFFFF453A)

val GrayPrimary = Color(0xFF8E8E93)
/**
 * Both gray values are the same, so the gray accent does not change when the dark theme is
 * switched on.
 */
val GrayDark = Color(0xFF8E8E93)

// 背景
val LightBackground = Color(0xFFF2F2F7)
val DarkBackground = Color(0xFF1C1C1E)

// 表面（卡片/区块）
val LightSurface = Color(0xFFFFFFFF)
val DarkSurface = Color(0xFF2C2C2E)

// 次级表面（卡片/分组行）
val LightSecondaryBg = Color(0xFFE5E5EA)
val DarkSecondaryBg = Color(0xFF3A3A3C)

// 文字
val LightTextColor = Color(0xFF1C1C1E)
val DarkTextColor = Color(0xFFF2F2F7)

val LightSecondaryText = Color(0xFF8E8E93)
val DarkSecondaryText = Color(0xFFAEAEB2)

// 分割线
val LightSeparator = Color(0xFFE5E5EA)
val DarkSeparator = Color(0xFF38383A)
