/*
 * Shows the category list screen, driven by the view model's uiState and by a one-shot actions
 * stream. Taps, search typing, refreshes, retries and delete confirmations all go back to the view
 * model as CategoryEvent values through onEvent. Four mutually exclusive body states are picked
 * from the loading flag, error message and category list. The delete dialog is driven by a
 * nullable category holder that the list content sets and that the dialog clears.
 */
package store.baniyas.features.categories.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import store.baniyas.R
import store.baniyas.core.ui.components.AppConfirmDialog
import store.baniyas.core.ui.components.CategoryListSkeleton
import store.baniyas.core.ui.components.EmptyState
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.categories.model.Category
import store.baniyas.features.categories.state.CategoryAction
import store.baniyas.features.categories.state.CategoryEvent
import store.baniyas.features.categories.ui.components.CategorySearchBar
import store.baniyas.features.categories.viewmodel.CategoryViewModel

// ── Composable Screen ──────────────────
@Composable
fun CategoryListScreen(
    viewModel: CategoryViewModel,
    onNavigateToAddCategory: () -> Unit,
    onNavigateToEditCategory: (categoryId: String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Every emission of uiState recomposes the screen. The searchQuery, isLoading, categories,
    // errorMessage and isRefreshing fields of this one snapshot decide everything shown below.
    val state by viewModel.uiState.collectAsState()
    // Captured for the Toasts raised inside the action collector.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Created here, outside the state switch, so the same scroll state is kept when the body
    // leaves the content branch (for example to the skeleton) and comes back. If it were created
    // inside CategoryListContent, it would be discarded whenever that branch left composition.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()

    // Category awaiting delete confirmation
    val activeCategoryToDelete = remember { mutableStateOf<Category?>(null) }

    // ── Single Side-Effect Collector ─────────────────────────────────────────
    LaunchedEffect(Unit) {
        // With the Unit key, collection starts once when the screen enters composition and is
        // cancelled when it leaves. ShowSnackbar and ShowToast both become a short Toast,
        // NavigateBack calls the same callback as the top-bar back button, and
        // ShowLimitReachedSheet is handled as a no-op.
        viewModel.actions.collect { action ->
            when (action) {
                is CategoryAction.ShowSnackbar ->
                    Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                is CategoryAction.ShowToast ->
                    Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                is CategoryAction.NavigateBack ->
                    onBackClick()
                is CategoryAction.ShowLimitReachedSheet -> Unit
            }
        }
    }

    // Both the floating button and the empty-state button send ClearForm to the view model before
    // calling onNavigateToAddCategory, so either path reaches the add screen after the same form
    // reset.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            androidx.compose.foundation.layout.Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .statusBarsPadding()
            ) {
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = MaterialTheme.spacing.mediumSmall, vertical = MaterialTheme.spacing.small),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Calls onBackClick directly, without going through the view model.
                    IconButton(onClick = onBackClick) {
                        androidx.compose.material3.Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                    // Keeps a small gap between the back icon and the title text.
                    androidx.compose.foundation.layout.Spacer(Modifier.width(MaterialTheme.spacing.small))
                    Text(
                        text = stringResource(R.string.category_title_list),
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold, fontSize = 20.sp),
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    viewModel.onEvent(CategoryEvent.ClearForm)
                    onNavigateToAddCategory()
                },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White,
                shape = CircleShape,
                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 4.dp)
            ) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = stringResource(R.string.category_title_add)
                )
            }
        }
    ) { paddingValues ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Search bar above the list
            CategorySearchBar(
                query = state.searchQuery,
                onQueryChanged = { newQuery -> viewModel.onEvent(CategoryEvent.SearchQueryChanged(newQuery)) },
                isLoading = state.isLoading && state.searchQuery.isNotEmpty()
            )

            // Only this box changes with the state, so the search bar above stays visible in every
            // state, including skeleton, error and empty.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Branch order matters because several conditions can be true at once. If
                // isLoading is true and the list is empty, the skeleton wins even when
                // errorMessage is set. If isLoading is true but categories are already present,
                // the else branch runs and the existing list stays visible during the reload. An
                // errorMessage with a non-empty list also falls through to the content, so the
                // error is not shown here.
                when {
                    // State 0: Initial skeleton loader
                    state.isLoading && state.categories.isEmpty() -> {
                        // Shown only on a load with nothing cached to display.
                        CategoryListSkeleton()
                    }

                    // State 1: Error with no cached data
                    state.errorMessage != null && state.categories.isEmpty() -> {
                        // state is a delegated property, so the null check in the branch condition
                        // cannot smart-cast this read. The empty-string fallback only satisfies
                        // the type. Retry sends the same RefreshCategories event as
                        // pull-to-refresh.
                        ErrorState(
                            message = state.errorMessage ?: "",
                            onRetry = { viewModel.onEvent(CategoryEvent.RefreshCategories) }
                        )
                    }

                    // State 2: Empty list (fully loaded, no data)
                    !state.isLoading && state.categories.isEmpty() -> {
                        // Reached only when loading has finished, errorMessage is null and the
                        // list is empty.
                        EmptyState(
                            title = stringResource(R.string.category_empty_title),
                            description = stringResource(R.string.category_empty_desc),
                            buttonText = stringResource(R.string.category_title_add),
                            onButtonClick = {
                                viewModel.onEvent(CategoryEvent.ClearForm)
                                onNavigateToAddCategory()
                            }
                        )
                    }

                    // State 3: Content + Pull-to-Refresh
                    else -> {
                        // The spinner follows isRefreshing, not isLoading. A pull therefore shows
                        // this indicator, while a plain load with existing data shows nothing
                        // extra here.
                        PullToRefreshBox(
                            isRefreshing = state.isRefreshing,
                            onRefresh = { viewModel.onEvent(CategoryEvent.RefreshCategories) },
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // The mutable holder itself is passed down, not its value. This lets
                            // the list content request a delete by setting a category, which makes
                            // the dialog below appear.
                            CategoryListContent(
                                listState = listState,
                                state = state,
                                viewModel = viewModel,
                                onNavigateToEditCategory = onNavigateToEditCategory,
                                activeCategoryToDelete = activeCategoryToDelete
                            )
                        }
                    }
                }
            }
        }

        // Delete confirmation dialog
        if (activeCategoryToDelete.value != null) {
            // The dialog stays up while the holder is non-null. onConfirm copies the id into a
            // local before clearing the holder, because reading value!! after it has been set to
            // null would throw. Clearing before dispatching DeleteCategory closes the dialog
            // whatever the view model does next. The category's name is formatted into the
            // confirmation message.
            AppConfirmDialog(
                title = stringResource(R.string.category_delete_confirm_title),
                message = stringResource(R.string.category_delete_confirm_msg, activeCategoryToDelete.value!!.name),
                onConfirm = {
                    val catIdToLock = activeCategoryToDelete.value!!.id
                    activeCategoryToDelete.value = null
                    viewModel.onEvent(CategoryEvent.DeleteCategory(catIdToLock))
                },
                onDismiss = {
                    activeCategoryToDelete.value = null // فك القفل عند الإلغاء
                },
                confirmText = stringResource(R.string.category_delete_confirm_ok),
                cancelText = stringResource(R.string.category_delete_confirm_cancel)
            )
        }
    }
}
