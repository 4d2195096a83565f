/*
 * Draws a compact pill that reports sync state from two inputs. An active sync shows a spinning
 * refresh icon, pending operations show an amber warning with their count, and otherwise a green
 * check reads Synced. One chosen color tints the background, icon and label alike.
 */
package store.baniyas.core.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SyncStatusIndicator(syncOperationsCount: Int, isSyncing: Boolean, modifier: Modifier = Modifier) {
    // Syncing wins over the count, so true with 3 pending still reads Syncing...; a count of zero
    // or below falls through to Synced.
    val (color, text, icon) = when {
        isSyncing -> Triple(MaterialTheme.colorScheme.primary, "Syncing...", Icons.Default.Refresh)
        // A count of 3 yields the label 3 pending.
        syncOperationsCount > 0 -> Triple(Color(0xFFF59E0B), "$syncOperationsCount pending", Icons.Default.Warning)
        else -> Triple(Color(0xFF10B981), "Synced", Icons.Default.CheckCircle)
    }
    // The infinite transition exists only while syncing; otherwise the icon stays at 0 degrees.
    val rotation = if (isSyncing) {
        val inf = rememberInfiniteTransition("rotation")
        // Linear easing with Restart gives one steady full turn every 1200 ms.
        val angle by inf.animateFloat(0f, 360f, infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart), "angle")
        angle
    } else 0f

    // The pill fill is the chosen color at 12% alpha, so it stays lighter than the icon and text.
    Row(
        modifier = modifier.clip(RoundedCornerShape(100.dp)).background(color.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description is given, leaving the Text beside it to carry the meaning.
        Icon(icon, null, tint = color, modifier = Modifier.size(14.dp).rotate(rotation))
        Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.2.sp)
    }
}
