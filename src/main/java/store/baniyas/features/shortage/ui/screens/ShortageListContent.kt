/*
 * Draws the shortage rows in a lazy column whose scroll position belongs to the caller. The error
 * banner is read from the view model's state, while the rows come from the items argument.
 * Completion toggles go straight to the view model as events, but edit and delete hand the tapped
 * item back to the caller, so dialogs and confirmation live outside this list. A private row
 * composable renders each item as a card with a checkbox, the name, optional quantity and notes,
 * and edit and delete buttons.
 */
package store.baniyas.features.shortage.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.shortage.model.ShortageItem
import store.baniyas.features.shortage.state.ShortageEvent
import store.baniyas.features.shortage.viewmodel.ShortageViewModel

/**
 * The list shown inside the pull-to-refresh box. A list error that arrives while items are shown
 * sits above the rows until dismissed; the checkbox toggles an item done or open again.
 */
@Composable
fun ShortageListContent(
    lazyListState: LazyListState,
    items: List<ShortageItem>,
    viewModel: ShortageViewModel,
    onEditClick: (ShortageItem) -> Unit,
    onDeleteClick: (ShortageItem) -> Unit
) {
    // Only errorMessage is read from this state; the rows come from the items parameter, so the
    // caller decides which list is displayed.
    val state by viewModel.uiState.collectAsState()

    // Because the LazyListState belongs to the caller, the scroll position outlives this
    // composable and can be driven from outside.
    LazyColumn(
        state = lazyListState,
        modifier = Modifier.fillMaxSize(),
        // The bottom padding keeps the last row clear of the add button.
        contentPadding = PaddingValues(
            start = MaterialTheme.spacing.medium,
            end = MaterialTheme.spacing.medium,
            top = MaterialTheme.spacing.small,
            bottom = 88.dp
        ),
        verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
    ) {
        // The banner is a list item, not a fixed header, so it scrolls away with the rows and
        // pushes them down by one slot while it shows.
        state.errorMessage?.let { message ->
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.weight(1f)
                    )
                    // Dismissing only sends DismissListError; the banner disappears when the view
                    // model clears errorMessage.
                    IconButton(onClick = { viewModel.onEvent(ShortageEvent.DismissListError) }) {
                        Icon(Icons.Default.Close, contentDescription = "Dismiss")
                    }
                }
            }
        }
        // Rows are not given keys, so Compose tracks them by position. The toggle sends the
        // opposite of the item's current value, so an open item sends true.
        items(items) { item ->
            ShortageItemRow(
                item = item,
                onCheckedChange = {
                    viewModel.onEvent(ShortageEvent.ToggleShortageItemCompletion(item.id, !item.isCompleted))
                },
                onEditClick = { onEditClick(item) },
                onDeleteClick = { onDeleteClick(item) }
            )
        }
    }
}

/**
 * The row holds no state: the checkbox's own boolean is ignored and onCheckedChange is called
 * without it, because the caller already computes the new value from item.isCompleted.
 */
@Composable
private fun ShortageItemRow(
    item: ShortageItem,
    onCheckedChange: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = MaterialTheme.spacing.small),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = item.isCompleted,
                onCheckedChange = { onCheckedChange() }
            )
            // Done items are struck through and dimmed.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.titleMedium,
                    textDecoration = if (item.isCompleted) TextDecoration.LineThrough else null,
                    color = if (item.isCompleted) MaterialTheme.colorScheme.onSurfaceVariant
                    else MaterialTheme.colorScheme.onSurface
                )
                // isNullOrBlank hides this line for a null, empty or spaces-only quantity;
                // otherwise it reads "Quantity: 2", with the label taken from resources.
                if (!item.quantity.isNullOrBlank()) {
                    Text(
                        text = "${stringResource(R.string.shortage_quantity)}: ${item.quantity}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Notes are shown as they are, with no label, and are skipped under the same blank
                // rule.
                if (!item.notes.isNullOrBlank()) {
                    Text(
                        text = item.notes,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Edit and delete only report the tap; the delete icon's description reuses the delete
            // confirmation title string.
            IconButton(onClick = onEditClick) {
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = stringResource(R.string.shortage_edit),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            IconButton(onClick = onDeleteClick) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = stringResource(R.string.shortage_delete_confirm_title),
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
