/*
 * Shows the product list screen: a top bar with back, title and sync status, an add button, a
 * search bar, an optional row of category chips, and a content area that switches between
 * skeleton, error, empty and list views. Three view-model state flows are collected as Compose
 * state, and user input goes back as ProductEvent values through viewModel.onEvent. One-off
 * actions from viewModel.actions go to a ProductActionCollector built from the context and back
 * callback. Paging uses a flag derived from the list scroll state, which sends LoadNextPage when
 * the last visible row nears the end.
 */
package store.baniyas.features.products.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import store.baniyas.R
import store.baniyas.core.ui.components.EmptyState
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.ProductListSkeleton
import store.baniyas.core.ui.components.SyncStatusIndicator
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.ui.components.ProductSearchBar
import store.baniyas.features.products.viewmodel.ProductViewModel

/**
 * ProductListScreen - Main screen for displaying and managing products
 *
 * @param viewModel The products ViewModel
 * @param onNavigateToDetails Callback to navigate to product details route
 * @param onNavigateToAddProduct Callback to navigate to create product route
 * @param onBackClick Callback for back button
 * @param modifier Modifier for the screen
 */
@Composable
fun ProductListScreen(
    viewModel: ProductViewModel,
    onNavigateToDetails: (String) -> Unit,
    onNavigateToAddProduct: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each new emission recomposes the screen, and every branch below reads this one snapshot, so
    // the chosen view and the chip selection always agree.
    val uiState by viewModel.uiState.collectAsState()
    // Used only by the sync indicator in the top bar, together with isSyncing on the next line.
    val pendingOperationsCount by viewModel.pendingOperationsCount.collectAsState()
    val isSyncing by viewModel.isSyncing.collectAsState()
    // Captured here for the action collector, because LocalContext can only be read in composable
    // scope and not inside the coroutine launched below.
    val context = LocalContext.current
    // Hoisted above ProductListContent so the paging check can read its layout info, and so the
    // scroll position outlives the list leaving composition while a skeleton, error or empty view
    // is shown.
    val lazyListState = rememberLazyListState()

    // Check if we're in dark mode by checking background color
    val isDark = MaterialTheme.colorScheme.background.red < 0.5f

    // Handle actions
    LaunchedEffect(Unit) {
        // Because the effect is keyed on Unit, collection starts once when the screen enters
        // composition and suspends until it leaves. The collector keeps the context and
        // onBackClick from that first composition.
        viewModel.actions.collect(
            ProductActionCollector(
                context = context,
                onBackClick = onBackClick
            )
        )
    }

    // Detect when to load next page (when user scrolls near the bottom)
    val shouldLoadNextPage by remember {
        // derivedStateOf notifies readers only when the boolean result changes, not on every
        // scroll frame, so the effect below does not restart while the user scrolls.
        derivedStateOf {
            // This is null before the first layout pass or when nothing is visible, which makes
            // the flag false.
            val lastVisibleItem = lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()
            // Example: with 20 items, the flag turns true once index 18 or 19 is visible (18 >= 20
            // - 2). The totalItems > 0 check keeps an empty list false.
            val totalItems = lazyListState.layoutInfo.totalItemsCount
            
            // Load next page if we're within 2 items of the end
            lastVisibleItem != null && 
                lastVisibleItem.index >= totalItems - 2 &&
                totalItems > 0
        }
    }

    // Trigger load next page when scrolled to bottom
    LaunchedEffect(shouldLoadNextPage) {
        // The effect restarts only when the flag changes, so one LoadNextPage is sent per
        // false-to-true flip. After new items arrive, the flag must drop back to false before
        // another request is made.
        if (shouldLoadNextPage) {
            viewModel.onEvent(ProductEvent.LoadNextPage)
        }
    }

    // The floating button sends ClearForm before calling onNavigateToAddProduct. The empty-state
    // button below does the same in the same order.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            // Top bar with back button, title, and sync status
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .statusBarsPadding()
            ) {
                // Row content runs left to right: back button, spacer, title, a flexible spacer,
                // then the sync indicator.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = MaterialTheme.spacing.mediumSmall,
                            vertical = MaterialTheme.spacing.small
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Back Button
                    IconButton(onClick = onBackClick) {
                        BackIcon()
                    }

                    Spacer(modifier = Modifier.width(MaterialTheme.spacing.small))

                    // Title
                    Text(
                        text = stringResource(R.string.product_title_list),
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp
                        ),
                        color = MaterialTheme.colorScheme.onBackground
                    )

                    // The weight spacer takes all leftover width, which pins the sync indicator to
                    // the end of the row.
                    Spacer(Modifier.weight(1f))

                    // Sync status indicator
                    SyncStatusIndicator(
                        syncOperationsCount = pendingOperationsCount,
                        isSyncing = isSyncing,
                        modifier = Modifier.padding(end = MaterialTheme.spacing.small)
                    )
                }
            }
        },
        floatingActionButton = {
            val primaryColor = MaterialTheme.colorScheme.primary
            FloatingActionButton(
                onClick = {
                    viewModel.onEvent(ProductEvent.ClearForm)
                    onNavigateToAddProduct()
                },
                shape = CircleShape,
                containerColor = primaryColor,
                contentColor = Color.White,
                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 4.dp)
            ) {
                AddIcon()
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Search Bar
            ProductSearchBar(
                query = uiState.searchQuery,
                onQueryChange = { query ->
                    viewModel.onEvent(ProductEvent.SearchQueryChanged(query))
                },
                isLoading = uiState.isLoading && uiState.searchQuery.isNotEmpty()
            )

            // Category Filters
            if (uiState.categories.isNotEmpty()) {
                // The row is shown only when there are categories. Keying chips by category id
                // keeps each chip's identity when the list changes, and Lazy layouts reject
                // duplicate keys at runtime.
                LazyRow(
                    contentPadding = PaddingValues(
                        horizontal = MaterialTheme.spacing.medium,
                        vertical = MaterialTheme.spacing.extraSmall
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The two fixed items come first, followed by one chip per category. Each chip
                    // receives uiState, presumably to tell whether it is the selected one.
                    item { CategoryFilterIcon() }
                    item { AllCategoriesChip(isDark, viewModel, uiState) }
                    items(
                        items = uiState.categories,
                        key = { it.id }
                    ) { category ->
                        ProductCategoryItem(
                            category = category,
                            isDark = isDark,
                            viewModel = viewModel,
                            uiState = uiState
                        )
                    }
                }
            }

            // The fixed gap sits below the search bar, or below the chip row when it is shown,
            // before the content box takes the remaining height.
            Spacer(modifier = Modifier.height(MaterialTheme.spacing.extraSmall))

            // Main content area - takes up remaining space
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The first matching branch wins, so order matters. Loading with no products shows
                // the skeleton even if errorMessage is set. An error shows only when there are no
                // products. Once products exist, the list is shown even while loading or after an
                // error. Example: isLoading=false, errorMessage set, products empty gives
                // ErrorState.
                when {
                    // Initial loading skeleton
                    uiState.isLoading && uiState.products.isEmpty() -> {
                        ProductListSkeleton()
                    }
                    
                    // Error state when there are no products to show
                    uiState.errorMessage != null && uiState.products.isEmpty() -> {
                        // Retry sends the same RefreshProducts event as pull-to-refresh, so both
                        // paths share the view model's reload handling.
                        ErrorState(
                            message = uiState.errorMessage ?: "",
                            onRetry = { viewModel.onEvent(ProductEvent.RefreshProducts) }
                        )
                    }
                    
                    // Empty state (products list is empty and not loading)
                    !uiState.isLoading && uiState.products.isEmpty() -> {
                        // This branch is reached only when not loading, with no error message and
                        // no products.
                        EmptyState(
                            title = stringResource(R.string.product_empty_title),
                            description = stringResource(R.string.product_empty_desc),
                            buttonText = stringResource(R.string.product_title_add),
                            onButtonClick = {
                                viewModel.onEvent(ProductEvent.ClearForm)
                                onNavigateToAddProduct()
                            }
                        )
                    }
                    
                    // Content with Pull-to-Refresh
                    else -> {
                        // The refresh indicator follows uiState.isRefreshing rather than
                        // isLoading, so page loads and the initial load do not show it.
                        PullToRefreshBox(
                            isRefreshing = uiState.isRefreshing,
                            onRefresh = { viewModel.onEvent(ProductEvent.RefreshProducts) },
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // This list must receive the hoisted lazyListState, or the next-page
                            // check above would watch a state no list is using.
                            ProductListContent(
                                lazyListState = lazyListState,
                                uiState = uiState,
                                onNavigateToDetails = onNavigateToDetails
                            )
                        }
                    }
                }
            }
        }
    }
}
