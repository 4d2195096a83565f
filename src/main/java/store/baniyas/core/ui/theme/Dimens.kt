/*
 * Defines the app's spacing steps and corner radii and exposes one shared instance of each as
 * MaterialTheme.spacing and MaterialTheme.radius. The values are fixed, so every screen reads the
 * same steps whatever the theme.
 */
package store.baniyas.core.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing steps shared by all screens.
 */
@Immutable
data class Spacing(
    val extraSmall: Dp = 4.dp,
    val small: Dp = 8.dp,
    val mediumSmall: Dp = 12.dp,
    val medium: Dp = 16.dp,
    val large: Dp = 24.dp,
)

/**
 * Corner radii shared by all screens, passed to RoundedCornerShape.
 */
@Immutable
data class Radius(
    val medium: Dp = 12.dp,
    val large: Dp = 16.dp,
)

private val AppSpacing = Spacing()
private val AppRadius = Radius()

/**
 * Marked ReadOnlyComposable because the getter only returns the shared instance and writes nothing
 * to the composition.
 */
val MaterialTheme.spacing: Spacing
    @Composable
    @ReadOnlyComposable
    get() = AppSpacing

val MaterialTheme.radius: Radius
    @Composable
    @ReadOnlyComposable
    get() = AppRadius
