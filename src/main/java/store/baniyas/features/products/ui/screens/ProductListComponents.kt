/*
 * Holds the pieces shared by the product screens. ProductActionCollector turns the view model's
 * one-off ProductAction values into a toast or a back call; the add and details screens pass it to
 * actions.collect. The category chips all go through one private CategoryChip and send
 * CategoryFilterChanged with an id or null. Each chip's selected look is computed from
 * uiState.selectedCategoryId, so the chip with that id is selected, or All when the id is null.
 * ProductListContent draws uiState.products as keyed cards, followed by an optional spinner.
 */
package store.baniyas.features.products.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.FlowCollector
import store.baniyas.R
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.categories.model.Category
import store.baniyas.features.products.model.Product
import store.baniyas.features.products.state.ProductAction
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.state.ProductUiState
import store.baniyas.features.products.viewmodel.ProductViewModel

/**
 * Handles the view model's one-off actions for the product screens: a toast, or going back.
 */
internal class ProductActionCollector(
    private val context: Context,
    private val onBackClick: () -> Unit
) : FlowCollector<ProductAction> {
    /**
     * Runs in the coroutine that collects the flow, so toasts and back calls happen in the order
     * the actions were emitted. The context and onBack used are those captured when this collector
     * was built.
     */
    override suspend fun emit(value: ProductAction) {
        when (value) {
            is ProductAction.ShowToast -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is ProductAction.NavigateBack -> onBackClick()
        }
    }
}

@Composable
internal fun BackIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

@Composable
internal fun AddIcon() {
    Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(R.string.product_add))
}

/**
 * Leading mark of the category filter row; the chips after it do the filtering.
 */
@Composable
internal fun CategoryFilterIcon() {
    Icon(
        imageVector = Icons.Default.Category,
        contentDescription = stringResource(R.string.product_category),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier
            .padding(end = MaterialTheme.spacing.small)
            .size(20.dp)
    )
}

/**
 * The "All" chip: selected while no category is chosen, and clears the category filter.
 */
@Composable
internal fun AllCategoriesChip(isDark: Boolean, viewModel: ProductViewModel, uiState: ProductUiState) {
    // All sends null, the same value that marks it as selected.
    CategoryChip(
        label = stringResource(R.string.product_filter_all),
        selected = uiState.selectedCategoryId == null,
        isDark = isDark,
        onClick = { viewModel.onEvent(ProductEvent.CategoryFilterChanged(null)) }
    )
}

@Composable
internal fun ProductCategoryItem(category: Category, isDark: Boolean, viewModel: ProductViewModel, uiState: ProductUiState) {
    // A tap sends this category's id even when the chip is already selected.
    CategoryChip(
        label = category.name,
        selected = uiState.selectedCategoryId == category.id,
        isDark = isDark,
        onClick = { viewModel.onEvent(ProductEvent.CategoryFilterChanged(category.id)) }
    )
}

@Composable
private fun CategoryChip(label: String, selected: Boolean, isDark: Boolean, onClick: () -> Unit) {
    // isDark only picks the border colour. It chooses between the same two values that ProductItem
    // uses for its card border.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = Modifier.padding(end = MaterialTheme.spacing.small),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            borderColor = Color(if (isDark) 0xFF2C313A else 0xFFECECEC)
        )
    )
}

/**
 * The products as cards; a spinner follows the last one while the next page loads.
 */
@Composable
internal fun ProductListContent(
    lazyListState: LazyListState,
    uiState: ProductUiState,
    onNavigateToDetails: (String) -> Unit
) {
    LazyColumn(
        state = lazyListState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(MaterialTheme.spacing.medium),
        verticalArrangement = Arrangement.spacedBy(MaterialTheme.spacing.small)
    ) {
        // Keys by product id, so each card keeps its identity as pages are appended. Ids must be
        // unique in the list, because LazyColumn rejects duplicate keys. The category name is
        // looked up for each item and is null when no category matches.
        items(items = uiState.products, key = { it.id }) { product ->
            ProductItem(
                product = product,
                categoryName = uiState.categories.find { it.id == product.categoryId }?.name,
                onClick = { onNavigateToDetails(product.id) }
            )
        }
        // The spinner is an extra item after the last product, so it scrolls with the list and
        // disappears once isPaginationLoading clears. The list itself does not request the next
        // page.
        if (uiState.isPaginationLoading) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(MaterialTheme.spacing.medium),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
}

@Composable
private fun ProductItem(product: Product, categoryName: String?, onClick: () -> Unit) {
    // Darkness is judged from the background's red channel alone. A red of 0.07 counts as dark and
    // 1.0 as light, whatever the green and blue values are.
    val isDark = MaterialTheme.colorScheme.background.red < 0.5f
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(MaterialTheme.radius.medium),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, Color(if (isDark) 0xFF2C313A else 0xFFECECEC)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(MaterialTheme.spacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = product.name,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onSurface
                )
                // With no category name, the card shows the none text, the same fallback the
                // details screen uses.
                Text(
                    text = categoryName ?: stringResource(R.string.product_category_none),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Shows the retail price and unit on one line. For example, price 40 and unit kg show
            // "₹40 / kg", with the price in its default string form.
            Text(
                text = "₹${product.retailPrice} / ${product.unit}",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
