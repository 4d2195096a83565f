/*
 * Lays out the category list as a lazy column over state.categories, with one card per category.
 * The scroll position lives in the caller's listState and the pending deletion in the caller's
 * activeCategoryToDelete. Both therefore outlive this composable, and the list screen can read
 * them.
 */
package store.baniyas.features.categories.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.categories.model.Category
import store.baniyas.features.categories.state.CategoryEvent
import store.baniyas.features.categories.state.CategoryUiState
import store.baniyas.features.categories.ui.components.CategoryCard
import store.baniyas.features.categories.viewmodel.CategoryViewModel

/**
 * Edit clears the form first, so the edit screen pre-fills it from the chosen category; delete only
 * marks the category, and the list screen asks for confirmation.
 */
@Composable
fun CategoryListContent(
    listState: LazyListState,
    state: CategoryUiState,
    viewModel: CategoryViewModel,
    onNavigateToEditCategory: (String) -> Unit,
    activeCategoryToDelete: MutableState<Category?>,
) {
    // Theme spacing gives medium padding around the whole list and a small gap between cards.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(MaterialTheme.spacing.medium),
        verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small),
    ) {
        // No key is passed, so items are tracked by position rather than by category id. Each
        // card's callbacks capture their own category, and edit passes only its id onward.
        items(state.categories) { category ->
            CategoryCard(
                category = category,
                onEditClick = {
                    viewModel.onEvent(CategoryEvent.ClearForm)
                    onNavigateToEditCategory(category.id)
                },
                onDeleteClick = { activeCategoryToDelete.value = category },
            )
        }
    }
}
