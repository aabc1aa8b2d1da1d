/*
 * Holds the app's fixed colour constants and a dark Material 3 scheme built from them. Only the
 * primary role varies, through seedColorValue. Every other role is fixed here, so changing a
 * constant recolours both the Material components that read the scheme and the screens that import
 * the constant directly.
 */
package com.daltenex.lock.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val MysticBackground = Color(0xFF0D0B14)
val MysticCard = Color(0xFF1C1828)
val MysticPrimary = Color(0xFFB043F4)
val MysticCyan = Color(0xFF2EC4E6)
val MysticFailed = Color(0xFFFF5C6C)
val MysticTextPrimary = Color(0xFFF3F0FA)
val MysticTextSecondary = Color(0xFFA9A3BC)

/**
 * The app's dark theme; the chosen theme colour (seedColorValue) is the primary colour.
 */
@Composable
fun MyApplicationTheme(seedColorValue: Color = MysticPrimary, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = seedColorValue,
            onPrimary = Color.White,
            secondary = MysticCyan,
            background = MysticBackground,
            surface = MysticCard,
            onBackground = MysticTextPrimary,
            onSurface = MysticTextPrimary,
            onSurfaceVariant = MysticTextSecondary,
            error = MysticFailed
        ),
        content = content
    )
}
