/*
 * Sets up a fixed light Material 3 palette and wraps the given content in MaterialTheme with it.
 * Every screen placed under MyApplicationTheme gets these colours, and the only scheme built here
 * is the light one.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val polishPrimary = Color(0xFF4F46E5)
val polishSecondary = Color(0xFF334155)
val polishCherryRed = Color(0xFFE11D48)
val polishSuikaGreen = Color(0xFF16A34A)
val polishTextDark = Color(0xFF0F172A)
val polishAccentLight = Color(0xFFE0E7FF)
val polishSurface = Color(0xFFF1F5F9)
val polishSpacerLine = Color(0xFFE2E8F0)

@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    // Roles not passed here, such as tertiary, keep lightColorScheme's defaults. The cherry red is
    // also used as the error colour.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = polishPrimary,
            secondary = polishSecondary,
            primaryContainer = polishAccentLight,
            background = Color.White,
            onBackground = polishTextDark,
            surface = Color.White,
            onSurface = polishTextDark,
            surfaceVariant = polishSurface,
            error = polishCherryRed,
        ),
        content = content,
    )
}
