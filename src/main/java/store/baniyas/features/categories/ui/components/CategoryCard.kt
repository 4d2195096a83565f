/*
 * Renders one category as a bordered card row. The row holds a tinted circle with an emoji picked
 * from the category name, then the name with an optional description, then edit and delete icon
 * buttons. The card keeps no state of its own, and both buttons only call the lambdas the caller
 * passes in. getCategoryEmoji picks the emoji by matching keywords in a fixed order, and the card
 * caches that result per name through remember.
 */
package store.baniyas.features.categories.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.categories.model.Category

@Composable
fun CategoryCard(
    category: Category,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Dark theme is detected from the red channel of the background colour
    val isDark = MaterialTheme.colorScheme.background.red < 0.5f
    // Keyed on the name alone, so the keyword scan reruns only when the name changes; a change to
    // the description or a recomposition for any other reason reuses the cached emoji.
    val emoji = remember(category.name) { getCategoryEmoji(category.name) }

    // Elevation is zero, so the 1dp border, grey chosen by isDark, is the only thing separating
    // the card from the background; the caller's modifier is applied here, to the card itself.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
        border = BorderStroke(1.dp, Color(if (isDark) 0xFF2C313A else 0xFFECECEC)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // SpaceBetween pushes the action buttons to the far right edge while the text block stays
        // on the left.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(MaterialTheme.spacing.medium),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight makes this inner row take whatever width is left after the spacer and the
            // buttons are measured, so a long name or description wraps inside it instead of
            // squeezing the buttons.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A fixed 40dp circle filled with the primary colour at 10% alpha, so the emoji
                // badge keeps the same size whatever the name is.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = emoji, fontSize = 18.sp)
                }

                Spacer(modifier = Modifier.width(MaterialTheme.spacing.medium))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = category.name,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 16.sp
                        )
                    )

                    // isNullOrBlank treats null, empty and whitespace-only descriptions alike, and
                    // skips the 2dp spacer together with the text so no stray gap is left under
                    // the name.
                    if (!category.description.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = category.description,
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp)
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(MaterialTheme.spacing.small))

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Both buttons are shrunk to 36dp with 18dp icons; the edit icon uses the primary
                // colour and the delete icon the error colour.
                IconButton(
                    onClick = onEditClick,
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit Category",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(18.dp)
                    )
                }
                Spacer(modifier = Modifier.width(MaterialTheme.spacing.extraSmall))
                IconButton(
                    onClick = onDeleteClick,
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Delete Category",
                        tint = MaterialTheme.colorScheme.error,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}

/**
 * Branches are tested from top to bottom and the first match wins, using plain substring checks on
 * the name lowercased with Locale.US so the outcome does not depend on the device locale. For
 * example, "Personal Care Oils" becomes "personal care oils", which contains "oil", so it gets 🥫
 * before the personal-care branch is ever checked.
 */
private fun getCategoryEmoji(name: String): String {
    return when {
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("grocery") || l.contains("kirana") || l.contains("rashan")
        } -> "🛒"
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("oil") || l.contains("tel") || l.contains("ghee")
        } -> "🥫"
        // "Cold Drinks" lowercased is "cold drinks", which contains "drink", so it lands here; the
        // longer "cold drink" check can only match text that "drink" already matched.
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("beverage") || l.contains("drink") || l.contains("cold drink") || l.contains("tea") || l.contains("coffee")
        } -> "🥤"
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("snack") || l.contains("biscuit") || l.contains("namkeen") || l.contains("chips")
        } -> "🍿"
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("dairy") || l.contains("milk") || l.contains("paneer") || l.contains("butter") || l.contains("dahi")
        } -> "🥛"
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("personal") || l.contains("soap") || l.contains("shampoo") || l.contains("care") || l.contains("cosmetic")
        } -> "🧴"
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("household") || l.contains("clean") || l.contains("surf") || l.contains("detergent") || l.contains("pocha")
        } -> "🧹"
        // Because "fruit" is a substring check, a name such as "Dry Fruits" also lands here.
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("vegetable") || l.contains("fruit") || l.contains("sabzi")
        } -> "🥦"
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("spices") || l.contains("masala") || l.contains("namak") || l.contains("mirch")
        } -> "🌶️"
        // This is the last keyword group. Any name that matches none of the branches above falls
        // through to the generic tag emoji, and so does an empty name.
        name.lowercase(Locale.US).trim().let { l ->
            l.contains("grains") || l.contains("rice") || l.contains("atta") || l.contains("daal") || l.contains("flour") || l.contains("pulse")
        } -> "🌾"
        else -> "🏷️"
    }
}
