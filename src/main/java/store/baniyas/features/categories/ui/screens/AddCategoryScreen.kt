/*
 * Hosts the category form for creating a category, wired to the view model instance the caller
 * passes in. One effect listens to the view model's one-off actions for toasts and back
 * navigation. Another turns a form error in the UI state into a snackbar and then sends a dismiss
 * event. Field edits go through onEvent unchanged, and submitting sends SubmitAddCategory.
 */
package store.baniyas.features.categories.ui.screens

import android.widget.Toast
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
import store.baniyas.features.categories.state.CategoryAction
import store.baniyas.features.categories.state.CategoryEvent
import store.baniyas.features.categories.viewmodel.CategoryViewModel

/**
 * The form is cleared by the caller before navigating here; a server error shows in a snackbar.
 */
@Composable
fun AddCategoryScreen(
    viewModel: CategoryViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered so the same snackbar host and its queue survive recompositions of this screen.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. Action types other than toast and back are ignored here.
    LaunchedEffect(Unit) {
        viewModel.actions.collect { action ->
            when (action) {
                is CategoryAction.ShowToast -> Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                is CategoryAction.NavigateBack -> onBack()
                else -> Unit
            }
        }
    }

    // Restarts whenever formError changes. showSnackbar suspends until the snackbar goes away, so
    // the dismiss event is sent only afterwards. If a different error arrives while one is
    // showing, the effect is cancelled and restarts with the new message.
    LaunchedEffect(state.formError) {
        state.formError?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.onEvent(CategoryEvent.DismissFormError)
        }
    }

    // The Scaffold's inner padding is passed to the form so it starts below the top bar.
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.category_title_add),
                onBackClick = onBack
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        CategoryForm(
            state = state,
            onEvent = viewModel::onEvent,
            onSubmit = { viewModel.onEvent(CategoryEvent.SubmitAddCategory) },
            modifier = Modifier.padding(innerPadding)
        )
    }
}
