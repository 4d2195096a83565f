/*
 * Shows one product, chosen by the productId argument, from ProductViewModel's shared uiState.
 * Entering the screen asks the view model to load that id. The body then picks among three views:
 * the product once a selectedProduct with that id is present, ErrorState with retry when only an
 * error is present, and a spinner otherwise. Edit clears the form and passes the id to onEdit.
 * Delete goes through a confirmation dialog and then a DeleteProduct event, whose outcome comes
 * back as actions handled by ProductActionCollector.
 */
package store.baniyas.features.products.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppConfirmDialog
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.ErrorState
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.viewmodel.ProductViewModel

/**
 * One product's fields, with edit and (after confirmation) delete. A deleted product shows a toast
 * and goes back.
 */
@Composable
fun ProductDetailsScreen(
    productId: String,
    viewModel: ProductViewModel,
    onEdit: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This state is shared with the other product screens, so selectedProduct and
    // detailErrorMessage may still hold values set elsewhere when this screen opens.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var showDeleteDialog by remember { mutableStateOf(false) }
    // A product left selected by another screen is not shown for this id.
    val product = state.selectedProduct?.takeIf { it.id == productId }

    // Keyed on productId, so a new id on the same screen instance triggers a reload. Retry below
    // sends the same event.
    LaunchedEffect(productId) {
        viewModel.onEvent(ProductEvent.LoadProductDetails(productId))
    }

    // With a Unit key there is one collection for the screen's lifetime, so the toast and
    // NavigateBack that follow a successful delete are handled here.
    LaunchedEffect(Unit) {
        viewModel.actions.collect(ProductActionCollector(context = context, onBackClick = onBack))
    }

    // A failed delete is already shown as a toast; its message is dropped while the product stays
    // on screen.
    LaunchedEffect(state.detailErrorMessage) {
        // product is read from the composition that started the effect, and the effect restarts
        // only when the message changes. With no matching product the message is kept, and the
        // when below shows it through ErrorState.
        if (state.detailErrorMessage != null && product != null) {
            viewModel.onEvent(ProductEvent.DismissDetailError)
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { AppTopBar(title = stringResource(R.string.product_title_details), onBackClick = onBack) }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Product comes first, so an error message never hides a product already on screen.
            // The spinner shows only when there is neither, including during the first load.
            when {
                product != null -> {
                    val spacing = MaterialTheme.spacing
                    // A null categoryId and one missing from state.categories both show the none
                    // text.
                    val categoryName = state.categories.find { it.id == product.categoryId }?.name
                        ?: stringResource(R.string.product_category_none)
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(spacing.medium)
                    ) {
                        Text(
                            text = product.name,
                            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        Spacer(Modifier.height(spacing.medium))

                        // Prices go straight into the template after the rupee sign, so they
                        // appear in their default string form with no rounding or grouping.
                        DetailRow(stringResource(R.string.product_retail_price), "₹${product.retailPrice}")
                        DetailRow(stringResource(R.string.product_wholesale_price), "₹${product.wholesalePrice}")
                        DetailRow(stringResource(R.string.product_own_price), "₹${product.ownPrice}")
                        DetailRow(stringResource(R.string.product_unit), product.unit)
                        DetailRow(stringResource(R.string.product_category), categoryName)
                        // isNullOrBlank smart-casts description to non-null. An empty or blank
                        // description drops the whole row.
                        if (!product.description.isNullOrBlank()) {
                            DetailRow(stringResource(R.string.product_description), product.description)
                        }
                        // updatedAt is shown exactly as stored, with no date formatting here.
                        DetailRow(stringResource(R.string.product_last_updated), product.updatedAt)
                        Spacer(Modifier.height(spacing.large))

                        // The edit form pre-fills only when empty, so it is cleared first.
                        AppButton(
                            text = stringResource(R.string.product_edit),
                            onClick = {
                                viewModel.onEvent(ProductEvent.ClearForm)
                                onEdit(product.id)
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(Modifier.height(spacing.small))
                        OutlinedButton(
                            onClick = { showDeleteDialog = true },
                            enabled = !state.isDetailLoading,
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            shape = RoundedCornerShape(MaterialTheme.radius.medium),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
                        ) {
                            Text(text = stringResource(R.string.product_delete), fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                state.detailErrorMessage != null -> {
                    ErrorState(
                        message = state.detailErrorMessage ?: "",
                        onRetry = { viewModel.onEvent(ProductEvent.LoadProductDetails(productId)) }
                    )
                }
                else -> LoadingComponent()
            }
        }
    }

    // Drawn after the Scaffold so it sits above it. Confirm hides the dialog before sending
    // DeleteProduct for this screen's productId, so the dialog closes whatever the result; success
    // comes back through the actions collected above.
    if (showDeleteDialog) {
        AppConfirmDialog(
            title = stringResource(R.string.product_delete_confirm_title),
            message = stringResource(R.string.product_delete_confirm_msg),
            onConfirm = {
                showDeleteDialog = false
                viewModel.onEvent(ProductEvent.DeleteProduct(productId))
            },
            onDismiss = { showDeleteDialog = false },
            confirmText = stringResource(R.string.product_delete_confirm_ok),
            cancelText = stringResource(R.string.product_delete_confirm_cancel)
        )
    }
}

/**
 * Shows the label over the value, then a divider below every row, including the last row before
 * the buttons.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = MaterialTheme.spacing.small)) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
    HorizontalDivider()
}
