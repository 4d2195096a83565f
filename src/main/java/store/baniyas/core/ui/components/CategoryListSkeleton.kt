/*
 * Builds a loading placeholder from six fixed rows, each a rounded card with a circle and two text
 * bars, sized to look like category cards. It takes no data and holds no state; the caller decides
 * when to show it in place of the list.
 */
package store.baniyas.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing

/**
 * Grey placeholders shaped like category cards, shown while the first load has no data yet.
 */
@Composable
fun CategoryListSkeleton(modifier: Modifier = Modifier) {
    // One color for every shape; cards use it at half alpha so the circle and bars stand out on
    // them.
    val placeholder = MaterialTheme.colorScheme.surfaceVariant

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(MaterialTheme.spacing.medium),
        verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.mediumSmall)
    ) {
        // The count is fixed at six rows whatever the screen height.
        repeat(6) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(MaterialTheme.radius.medium))
                    .background(placeholder.copy(alpha = 0.5f))
                    .padding(MaterialTheme.spacing.medium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 40dp circle stands in for the category icon.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(placeholder)
                )
                Spacer(Modifier.width(MaterialTheme.spacing.medium))
                Column {
                    // Widths are fractions of the space left after the circle and spacer: half of
                    // it for the title bar.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(14.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(placeholder)
                    )
                    Spacer(Modifier.height(MaterialTheme.spacing.small))
                    // The second bar takes 80% of that space, so it reads as a longer subtitle
                    // line.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.8f)
                            .height(10.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(placeholder)
                    )
                }
            }
        }
    }
}
