/*
 * Builds a Material 3 color scheme from an accent color and a fixed light or dark palette, then
 * provides it together with the spacing settings to the content. Every color is chosen by the
 * darkTheme flag. The accent drives the primary, tertiary and primary-container roles, while the
 * palette fills background, surface, secondary, text and outline roles. Spacing is provided
 * through LocalSpacingConfig outside MaterialTheme, so composables under the content read both.
 */
package com.quanebex.bunservice.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * A static composition local: providing a new value recomposes everything inside the provider.
 * Readers with no provider above them get the default SpacingConfig with radius 10.
 */
val LocalSpacingConfig = staticCompositionLocalOf { SpacingConfig() }

@Composable
fun BunServiceTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    accentColor: AccentColor = AccentColor.BLUE,
    spacing: SpacingConfig = SpacingConfig(),
    content: @Composable () -> Unit
) {
    // The accent picks the primary color; for BLUE it is BluePrimary in light mode and BlueDark in
    // dark mode.
    val primary = if (darkTheme) accentColor.dark else accentColor.light
    val background = if (darkTheme) DarkBackground else LightBackground
    val surface = if (darkTheme) DarkSurface else LightSurface
    val secondaryBg = if (darkTheme) DarkSecondaryBg else LightSecondaryBg
    val textColor = if (darkTheme) DarkTextColor else LightTextColor
    val secondaryText = if (darkTheme) DarkSecondaryText else LightSecondaryText
    val separator = if (darkTheme) DarkSeparator else LightSeparator

    // The two branches differ only in primaryContainer alpha, 0.3 in dark mode against 0.1 in
    // light mode, so the accent tint stays visible on dark surfaces.
    val colorScheme = if (darkTheme) {
        // Roles not passed here, such as error, keep the Material defaults for the dark scheme;
        // LogScreen's failure tint relies on that default.
        darkColorScheme(
            primary = primary,
            onPrimary = Color.White,
            primaryContainer = primary.copy(alpha = 0.3f),
            onPrimaryContainer = primary,
            secondary = secondaryBg,
            onSecondary = textColor,
            secondaryContainer = secondaryBg,
            onSecondaryContainer = textColor,
            tertiary = primary,
            onTertiary = Color.White,
            background = background,
            onBackground = textColor,
            surface = surface,
            onSurface = textColor,
            surfaceVariant = secondaryBg,
            onSurfaceVariant = secondaryText,
            outline = separator,
            outlineVariant = separator,
        )
    } else {
        lightColorScheme(
            primary = primary,
            onPrimary = Color.White,
            primaryContainer = primary.copy(alpha = 0.1f),
            onPrimaryContainer = primary,
            secondary = secondaryBg,
            onSecondary = textColor,
            secondaryContainer = secondaryBg,
            onSecondaryContainer = textColor,
            tertiary = primary,
            onTertiary = Color.White,
            background = background,
            onBackground = textColor,
            surface = surface,
            onSurface = textColor,
            surfaceVariant = secondaryBg,
            onSurfaceVariant = secondaryText,
            outline = separator,
            outlineVariant = separator,
        )
    }

    // Spacing is provided outside MaterialTheme, so the whole content tree sees the same
    // SpacingConfig as the color scheme.
    CompositionLocalProvider(
        LocalSpacingConfig provides spacing
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}
