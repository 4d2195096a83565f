/*
 * Renders the dashboard from a single DashboardInfo as a scrolling column of cards. It holds no
 * state of its own and hands every tap to one of the navigation callbacks. Several callbacks are
 * reached from more than one place: products from both its stat card and its tile, and
 * subscription from its card, its tile and the trial chip. DashboardCard supplies the clickable
 * rounded card with padded, spaced content, which StatCard, ActionTile and the subscription and
 * khata sections fill. LabelValue gives each figure the same small label over a bold value, and
 * formatAmount prints money with two decimals.
 */
package store.baniyas.features.home.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import java.util.Locale
import store.baniyas.R
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.home.model.DashboardInfo

/**
 * The loaded dashboard: greeting, product and category counts, subscription, khata totals and the
 * quick-action tiles. It scrolls, so the surrounding pull-to-refresh box can be pulled.
 */
@Composable
fun DashboardContent(
    data: DashboardInfo,
    onNavigateToProducts: () -> Unit,
    onNavigateToCategories: () -> Unit,
    onNavigateToAiChat: () -> Unit,
    onNavigateToSubscription: () -> Unit,
    onNavigateToShortage: () -> Unit,
    onNavigateToKhata: () -> Unit,
) {
    // Read once so the nested layout code can use the shorter name.
    val spacing = MaterialTheme.spacing
    // Matched ignoring case, so "trial" and "Trial" both show the badge. This checks
    // subscriptionStatus, while the days-left line below checks subscriptionPlan, so each follows
    // its own field.
    val isTrialStatus = data.subscriptionStatus.equals("TRIAL", ignoreCase = true)

    // fillMaxSize bounds the height that verticalScroll needs. Padding comes after the scroll, so
    // it sits inside the scrolled content and moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(spacing.medium),
        verticalArrangement = Arrangement.spacedBy(spacing.medium)
    ) {
        // Greeting with the user's name beside it
        Column {
            Text(
                text = stringResource(R.string.dashboard_greeting),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = data.userName,
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onBackground
            )
        }

        // Counts; each card opens its list
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            // weight(1f) on both cards splits the row evenly. The count is printed with toString,
            // so 1200 shows as 1200 with no grouping.
            StatCard(
                label = stringResource(R.string.dashboard_total_products),
                value = data.totalProducts.toString(),
                onClick = onNavigateToProducts,
                modifier = Modifier.weight(1f)
            )
            StatCard(
                label = stringResource(R.string.dashboard_total_categories),
                value = data.totalCategories.toString(),
                onClick = onNavigateToCategories,
                modifier = Modifier.weight(1f)
            )
        }

        // Subscription: status, then trial days for a trial plan or the plan name otherwise
        DashboardCard(onClick = onNavigateToSubscription) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The status text is shown exactly as it arrives in the data, with no case change.
                LabelValue(label = stringResource(R.string.dashboard_sub_status), value = data.subscriptionStatus)
                // The chip opens the same subscription screen as the card around it.
                if (isTrialStatus) {
                    AssistChip(
                        onClick = onNavigateToSubscription,
                        label = { Text(stringResource(R.string.dashboard_trial_badge)) }
                    )
                }
            }
            // A plan of TRIAL in any case shows the days remaining as a plain number. Any other
            // plan shows its name as muted body text instead.
            if (data.subscriptionPlan.equals("TRIAL", ignoreCase = true)) {
                LabelValue(
                    label = stringResource(R.string.dashboard_trial_days_left),
                    value = data.trialDaysRemaining.toString()
                )
            } else {
                Text(
                    text = data.subscriptionPlan,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Khata totals; the card opens the khata
        DashboardCard(onClick = onNavigateToKhata) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Both totals go through formatAmount, so 1234.5 reads as ₹1234.50.
                LabelValue(label = stringResource(R.string.home_khata_lena), value = formatAmount(data.totalLenaHai))
                LabelValue(label = stringResource(R.string.home_khata_dena), value = formatAmount(data.totalDenaHai))
            }
        }

        // Quick-action tiles, two to a row
        Text(
            text = stringResource(R.string.dashboard_quick_actions),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onBackground
        )
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            // Each row holds two tiles, and weight(1f) on each gives them equal width.
            ActionTile(stringResource(R.string.nav_products), Icons.Default.Inventory2, onNavigateToProducts, Modifier.weight(1f))
            ActionTile(stringResource(R.string.nav_categories), Icons.Default.Category, onNavigateToCategories, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            ActionTile(stringResource(R.string.dashboard_action_ai_assistant), Icons.Default.SmartToy, onNavigateToAiChat, Modifier.weight(1f))
            ActionTile(stringResource(R.string.dashboard_action_subscription), Icons.Default.WorkspacePremium, onNavigateToSubscription, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(spacing.medium)) {
            // The khata tile shares its callback with the khata totals card above.
            ActionTile(stringResource(R.string.shortage_title), Icons.Default.ShoppingCart, onNavigateToShortage, Modifier.weight(1f))
            ActionTile(stringResource(R.string.nav_khata), Icons.AutoMirrored.Filled.MenuBook, onNavigateToKhata, Modifier.weight(1f))
        }
    }
}

/**
 * Locale.US keeps a dot as the decimal separator whatever the device language. %.2f rounds to two
 * places, so 99.999 becomes ₹100.00 and 5.0 becomes ₹5.00, with no thousands grouping.
 */
private fun formatAmount(amount: Double): String = String.format(Locale.US, "₹%.2f", amount)

/**
 * The caller's modifier comes first, so a weight from StatCard or ActionTile sets the row share
 * that fillMaxWidth then fills. The whole card is the click target.
 */
@Composable
private fun DashboardCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(MaterialTheme.radius.medium)
    ) {
        // All children of content stack in this column with small gaps, such as an icon above its
        // label.
        Column(
            modifier = Modifier.padding(MaterialTheme.spacing.medium),
            verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
        ) {
            content()
        }
    }
}

/**
 * The label is small and muted, and the value is bold in the default text colour.
 */
@Composable
private fun LabelValue(label: String, value: String) {
    Column {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Used for the two counts: one card holding a single label and value, opening the given screen.
 */
@Composable
private fun StatCard(label: String, value: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    DashboardCard(onClick = onClick, modifier = modifier) {
        LabelValue(label = label, value = value)
    }
}

/**
 * The icon is left without a description; the label text below it names the tile.
 */
@Composable
private fun ActionTile(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    DashboardCard(onClick = onClick, modifier = modifier) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text(text = label, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
    }
}
