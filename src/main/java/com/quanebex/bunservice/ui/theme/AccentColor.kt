/*
 * Selectable accent colors, each pairing a light-theme and a dark-theme primary color with a
 * display label; BunServiceTheme picks one of the pair from its darkTheme flag.
 */
package com.quanebex.bunservice.ui.theme

import androidx.compose.ui.graphics.Color

enum class AccentColor(
    val light: Color,
    val dark: Color,
    val label: String
) {
    BLUE(BluePrimary, BlueDark, "Blue"),
    TEAL(TealPrimary, TealDark, "Teal"),
    INDIGO(IndigoPrimary, IndigoDark, "Indigo"),
    PURPLE(PurplePrimary, PurpleDark, "Purple"),
    GREEN(GreenPrimary, GreenDark, "Green"),
    ORANGE(OrangePrimary, OrangeDark, "Orange"),
    RED(RedPrimary, RedDark, "Red"),
    GRAY(GrayPrimary, GrayDark, "Gray")
}
