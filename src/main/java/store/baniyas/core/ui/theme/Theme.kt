/*
 * Picks a Material 3 colour scheme from two flags and the device API level, then wraps content in
 * MaterialTheme with it. The fixed light and dark schemes set only primary, secondary, background,
 * surface and surfaceVariant with their on-colours; every other role keeps the Material defaults.
 */
package store.baniyas.core.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val LightColors = lightColorScheme(
    primary = Color(0xFF0F766E),
    onPrimary = Color.White,
    secondary = Color(0xFFF59E0B),
    onSecondary = Color.Black,
    background = Color.White,
    onBackground = Color(0xFF111827),
    surface = Color.White,
    onSurface = Color(0xFF111827),
    surfaceVariant = Color(0xFFF3F4F6),
    onSurfaceVariant = Color(0xFF6B7280),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF14B8A6),
    onPrimary = Color.Black,
    secondary = Color(0xFFFBBF24),
    onSecondary = Color.Black,
    background = Color(0xFF0F1115),
    onBackground = Color(0xFFF3F4F6),
    surface = Color(0xFF171A21),
    onSurface = Color(0xFFF3F4F6),
    surfaceVariant = Color(0xFF2C313A),
    onSurfaceVariant = Color(0xFF9CA3AF),
)

/**
 * Dynamic colour is used only when asked for and the device has it (API 31+); otherwise the fixed
 * light or dark scheme is used.
 */
@Composable
fun BaniyasTheme(
    darkTheme: Boolean,
    isDynamicTheme: Boolean,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both conditions must hold; for example isDynamicTheme true and darkTheme true on API 30
        // falls through to DarkColors.
        isDynamicTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            // The dynamic scheme functions need a Context to read the system palette, which is why
            // LocalContext is read only inside this branch.
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColors
        else -> LightColors
    }

    // Only colours are passed, so typography and shapes stay the Material defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
