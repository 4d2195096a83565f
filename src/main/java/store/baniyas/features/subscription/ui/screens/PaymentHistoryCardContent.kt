/*
 * Renders one payment record as a card body: a top row with the plan type and amount, then a row
 * with the date and a colored status chip. The status string alone picks the chip's palette.
 */
package store.baniyas.features.subscription.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.subscription.model.PaymentHistory

@Composable
internal fun ColumnScope.PaymentHistoryCardContent(history: PaymentHistory) {
    Column(modifier = Modifier.padding(MaterialTheme.spacing.medium)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${history.planType} PLAN",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // The weighted spacer takes all leftover width, pushing the amount to the row's right
            // edge.
            Spacer(Modifier.weight(1f))
            Text(
                "₹${history.amount.toInt()}",
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium
            )
        }
        Spacer(modifier = Modifier.height(MaterialTheme.spacing.small))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Date: ${history.createdAt.substringBefore("T")}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.weight(1f))
            // Uppercasing first lets "success" or "Failed" match too; any other status, including
            // an empty one, falls to the else palette.
            val color = when (history.status.uppercase()) {
                "SUCCESS" -> SuggestionChipDefaults.suggestionChipColors(
                    containerColor = Color(0xFFE8F8F5),
                    labelColor = Color(0xFF117A65)
                )
                "FAILED" -> SuggestionChipDefaults.suggestionChipColors(
                    containerColor = Color(0xFFFADBD8),
                    labelColor = Color(0xFFB03A2E)
                )
                else -> SuggestionChipDefaults.suggestionChipColors(
                    containerColor = Color(0xFFFEF9E7),
                    labelColor = Color(0xFFB7950B)
                )
            }
            SuggestionChip(
                onClick = {},
                label = {
                    Text(history.status.uppercase())
                },
                colors = color
            )
        }
    }
}
