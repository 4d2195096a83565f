/*
 * Shows the shortage-item list screen: it reads the view model's UI state, filters the items
 * locally by the search query, and picks one of four bodies (full loader, error, empty state, or a
 * pull-to-refresh list). User input goes to the view model as ShortageEvent values through
 * onEvent. One-off ShortageAction values come back through the actions flow. Whether the dialogs
 * are shown is local Compose state, but the form's contents live in the view model's state. So
 * every path that opens the form first sends OpenAddMode or OpenEditMode and only then sets
 * showFormDialog. ShortageSearchBar is a stateless text field that the screen drives with the
 * current query.
 */
package store.baniyas.features.shortage.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.components.AppConfirmDialog
import store.baniyas.core.ui.components.EmptyState
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.shortage.model.ShortageItem
import store.baniyas.features.shortage.state.ShortageAction
import store.baniyas.features.shortage.state.ShortageEvent
import store.baniyas.features.shortage.ui.components.AddEditShortageDialog
import store.baniyas.features.shortage.viewmodel.ShortageViewModel

@Composable
fun ShortageListScreen(
    viewModel: ShortageViewModel,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen whenever uiState emits, so every branch below reads one
    // consistent snapshot of the state.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lazyListState = rememberLazyListState()

    var showFormDialog by remember { mutableStateOf(false) }
    // A non-null value both shows the delete confirmation and names its target. Tapping delete in
    // the list only stages the item here. Confirming copies the id, clears the staged item, then
    // sends DeleteShortageItem. Dismissing clears it without sending anything.
    var itemToDelete by remember { mutableStateOf<ShortageItem?>(null) }

    // Keyed on Unit, this coroutine starts once when the screen enters composition and is
    // cancelled when it leaves. It collects actions for the whole life of the screen, not once per
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.actions.collect { action ->
            when (action) {
                is ShortageAction.ShowToast -> {
                    Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                    // A saved form is followed by this toast (the view model has already reset the
                    // form), so the dialog is hidden here; toggles and deletes happen with it hidden.
                    showFormDialog = false
                }
                is ShortageAction.NavigateBack -> onBackClick()
            }
        }
    }

    // ── Client-side filter ────────────────────────────────────
    val allItems = state.shortageItems
    // The same query feeds the local filter below and the text shown in the search bar, so the two
    // always match.
    val query    = state.searchQuery

    // The filter reruns only when the item list or the query changes. A blank query such as "  "
    // returns the whole list. A query "mil" matches an item named "Milk" because case is ignored.
    // For an item with null notes, notes?.contains yields null, and null == true is false, so only
    // the name can match.
    val filteredItems = remember(allItems, query) {
        if (query.isBlank()) allItems
        else allItems.filter { item ->
            item.name.contains(query, ignoreCase = true) ||
                    item.notes?.contains(query, ignoreCase = true) == true
        }
    }

    // The FAB and the empty-state button open the form in the same order: add mode is requested
    // from the view model before the dialog is made visible.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar   = {
            TopAppBar(
                title = {
                    Text(
                        text  = stringResource(R.string.shortage_page_title),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                },
                navigationIcon = { ShortageBackIcon(onBackClick = onBackClick) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor    = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick           = {
                    viewModel.onEvent(ShortageEvent.OpenAddMode())
                    showFormDialog = true
                },
                containerColor    = MaterialTheme.colorScheme.primary,
                contentColor      = MaterialTheme.colorScheme.onPrimary
            ) {
                Icon(
                    imageVector        = Icons.Default.Add,
                    contentDescription = stringResource(R.string.shortage_add)
                )
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {

            // ── Search bar ────────────────────────────────────
            ShortageSearchBar(
                query         = state.searchQuery,
                onQueryChange = { viewModel.onEvent(ShortageEvent.SearchQueryChanged(it)) },
                isLoading     = state.isLoading && state.searchQuery.isNotEmpty()
            )

            // ── List area ─────────────────────────────────────
            Box(modifier = Modifier.fillMaxSize()) {
                // Branch order matters. The full-screen loader and the error view appear only when
                // there are no items at all. With items already loaded, a reload or an error falls
                // through to the list, and refresh progress shows through PullToRefreshBox
                // instead.
                when {
                    state.isLoading && state.shortageItems.isEmpty() -> {
                        LoadingComponent()
                    }
                    // errorMessage is read again from state here, so the elvis only keeps the
                    // argument's type non-null inside a branch that has already checked it.
                    state.errorMessage != null && state.shortageItems.isEmpty() -> {
                        ErrorState(
                            message = state.errorMessage ?: "",
                            onRetry = { viewModel.onEvent(ShortageEvent.RefreshShortage) }
                        )
                    }
                    // An empty result covers both "no items" and "no items match the query", and
                    // both show the same empty state. While loading, an empty filtered list with
                    // items present falls through to the list branch instead.
                    !state.isLoading && filteredItems.isEmpty() -> {
                        EmptyState(
                            title       = stringResource(R.string.shortage_empty_title),
                            description = stringResource(R.string.shortage_empty_desc),
                            buttonText  = stringResource(R.string.shortage_add),
                            onButtonClick= {
                                viewModel.onEvent(ShortageEvent.OpenAddMode())
                                showFormDialog = true
                            }
                        )
                    }
                    else -> {
                        // isRefreshing is separate from isLoading, so a pull-to-refresh shows its
                        // own indicator without swapping the list for the full-screen loader.
                        PullToRefreshBox(
                            isRefreshing  = state.isRefreshing,
                            onRefresh     = { viewModel.onEvent(ShortageEvent.RefreshShortage) },
                            modifier      = Modifier.fillMaxSize()
                        ) {
                            // The list gets the filtered items, not the full list. Edit opens the
                            // form in edit mode for the tapped item, while delete only stages the
                            // item for confirmation.
                            ShortageListContent(
                                lazyListState  = lazyListState,
                                items          = filteredItems,
                                viewModel      = viewModel,
                                onEditClick    = { item ->
                                    viewModel.onEvent(ShortageEvent.OpenEditMode(item))
                                    showFormDialog = true
                                },
                                onDeleteClick  = { item -> itemToDelete = item }
                            )
                        }
                    }
                }
            }
        }

        // ── Add / Edit form dialog ────────────────────────
        if (showFormDialog) {
            // The dialog reads the whole screen state for its form fields. Submitting does not
            // hide it. It is hidden when the view model answers with a ShowToast action.
            // Dismissing both tells the view model to close the form and hides the dialog at once.
            AddEditShortageDialog(
                state            = state,
                onNameChange     = { viewModel.onEvent(ShortageEvent.FormNameChanged(it)) },
                onQuantityChange = { viewModel.onEvent(ShortageEvent.FormQuantityChanged(it)) },
                onNotesChange    = { viewModel.onEvent(ShortageEvent.FormNotesChanged(it)) },
                onSubmit         = { viewModel.onEvent(ShortageEvent.SubmitShortageItem) },
                onDismiss        = {
                    viewModel.onEvent(ShortageEvent.CloseFormDialog)
                    showFormDialog = false
                }
            )
        }

        // ── Delete confirmation dialog ────────────────────
        itemToDelete?.let { item ->
            AppConfirmDialog(
                title       = stringResource(R.string.shortage_delete_confirm_title),
                message     = stringResource(R.string.shortage_delete_confirm_msg, item.name),
                onConfirm   = {
                    val idToDelete = itemToDelete!!.id
                    itemToDelete = null
                    viewModel.onEvent(ShortageEvent.DeleteShortageItem(idToDelete))
                },
                onDismiss   = { itemToDelete = null },
                confirmText = stringResource(R.string.shortage_delete_confirm_ok),
                cancelText  = stringResource(R.string.shortage_delete_confirm_cancel)
            )
        }
    }
}

/**
 * Keeps no state of its own: the caller owns the query and gets every edit, including clearing,
 * through onQueryChange.
 */
@Composable
fun ShortageSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, then full width and theme spacing padding are added on
    // top of it.
    OutlinedTextField(
        value         = query,
        onValueChange = onQueryChange,
        modifier      = modifier
            .fillMaxWidth()
            .padding(horizontal = MaterialTheme.spacing.medium, vertical = MaterialTheme.spacing.small),
        placeholder   = {
            Text(
                text  = "Search shortage items...",
                style = MaterialTheme.typography.bodyMedium
            )
        },
        leadingIcon   = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null
            )
        },
        trailingIcon = {
            when {
                // The spinner takes precedence over the clear button. The screen passes isLoading
                // only when the query is non-empty, so the spinner replaces the clear button
                // rather than filling an empty slot. For example, with loading true and query "",
                // false is passed and the trailing slot stays empty.
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier.padding(12.dp).size(18.dp),
                    color  = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
                // Clearing sends "" through the same callback as typing, so the view model gets
                // SearchQueryChanged(""). The screen's filter then treats the blank query as "show
                // all items".
                query.isNotEmpty() -> IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Default.Close, contentDescription = "Clear")
                }
                else -> Unit
            }
        },
        singleLine    = true,
        shape         = MaterialTheme.shapes.extraLarge,
        colors        = OutlinedTextFieldDefaults.colors(
            focusedBorderColor   = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
            focusedContainerColor   = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.15f),
            focusedLabelColor   = MaterialTheme.colorScheme.primary,
            unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    )
}
