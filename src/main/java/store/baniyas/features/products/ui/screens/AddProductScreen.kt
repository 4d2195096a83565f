/*
 * Shows the add-product form and wires it to ProductViewModel. The form reads uiState, and edits
 * and submit go back as ProductEvent values. Results arrive in two ways: one-off actions through
 * ProductActionCollector, and form errors through formErrorMessage in the state.
 */
package store.baniyas.features.products.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.ui.components.ProductForm
import store.baniyas.features.products.viewmodel.ProductViewModel

/**
 * The form for a new product. The caller clears the form (ClearForm) before opening it; a saved
 * product shows a toast and goes back.
 */
@Composable
fun AddProductScreen(
    viewModel: ProductViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(Unit) {
        // Collected for as long as the screen stays composed. The collector keeps the context and
        // onBack from the first composition.
        viewModel.actions.collect(ProductActionCollector(context = context, onBackClick = onBack))
    }

    LaunchedEffect(state.formErrorMessage) {
        // The effect restarts on each new message. showSnackbar suspends until the snackbar is
        // dismissed or times out, and only then is the message cleared. Clearing sets it back to
        // null, so an identical later error restarts the effect and is shown again.
        state.formErrorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.onEvent(ProductEvent.DismissFormError)
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { AppTopBar(title = stringResource(R.string.product_title_add), onBackClick = onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            ProductForm(
                state = state,
                onEvent = viewModel::onEvent,
                onSubmit = { viewModel.onEvent(ProductEvent.SubmitAddProduct) },
                submitText = stringResource(R.string.product_save)
            )
        }
    }
}
