/*
 * Shows an edit screen for one product, driven by a shared ProductViewModel whose uiState is
 * collected into state. Effects load the product when another one is selected, prefill the form
 * once it arrives, turn one-off actions into toasts or back navigation, and show form errors in a
 * snackbar. Submitting sends an edit event carrying productId.
 */
package store.baniyas.features.products.ui.screens

import android.widget.Toast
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import store.baniyas.R
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.features.products.state.ProductAction
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.ui.components.ProductForm
import store.baniyas.features.products.viewmodel.ProductViewModel

@Composable
fun EditProductScreen(
    productId: String,
    viewModel: ProductViewModel,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    // أ. تحميل بيانات المنتج عند فتح الشاشة
    LaunchedEffect(productId) {
        // Skips the reload when the view model already holds this product, so reopening the same
        // product reuses its loaded details.
        if (state.selectedProduct?.id != productId) {
            viewModel.onEvent(ProductEvent.LoadProductDetails(productId))
        }
    }

    // ب. تعبئة النموذج بالقيم القديمة عند وصول البيانات
    LaunchedEffect(state.selectedProduct) {
        val product = state.selectedProduct
        // The blank-name check keeps a later re-emission of selectedProduct from overwriting what
        // the user has already typed.
        if (product != null && product.id == productId && state.formName.isBlank()) {
            viewModel.onEvent(ProductEvent.PreFillForm(product))
        }
    }

    // ج. معالجة الإجراءات
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once while the screen is shown and is not restarted
        // by recomposition.
        viewModel.actions.collect { action ->
            when (action) {
                is ProductAction.ShowToast -> {
                    Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                }
                is ProductAction.NavigateBack -> {
                    onBackClick()
                }
            }
        }
    }

    // د. إظهار رسائل الخطأ
    LaunchedEffect(state.formErrorMessage) {
        state.formErrorMessage?.let {
            snackbarHostState.showSnackbar(it)
            // Runs only after showSnackbar returns, which happens once the snackbar is dismissed
            // or times out. Clearing the error resets the key to null, so the same message raised
            // again still shows.
            viewModel.onEvent(ProductEvent.DismissFormError)
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { AppTopBar(title = stringResource(R.string.product_title_edit), onBackClick = onBackClick) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // The spinner appears only while loading with an empty form; once the form is filled,
            // a later reload leaves it visible.
            if (state.isDetailLoading && state.formName.isBlank()) {
                LoadingComponent()
            } else {
                ProductForm(
                    state = state,
                    onEvent = viewModel::onEvent,
                    onSubmit = { viewModel.onEvent(ProductEvent.SubmitEditProduct(productId)) },
                    submitText = stringResource(R.string.product_save)
                )
            }
        }
    }
}
