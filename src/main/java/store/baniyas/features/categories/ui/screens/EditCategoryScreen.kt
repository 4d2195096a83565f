/*
 * Lets the user edit an existing category, with all state kept in CategoryViewModel. The screen
 * reads the view model's uiState as Compose state and sends CategoryEvents to load the category,
 * pre-fill the form, apply field edits and submit. It also collects the view model's one-off
 * actions to show toasts and navigate back. Form errors appear in a snackbar and are then cleared
 * through an event. The shared CategoryForm only displays what state holds and turns each edit
 * into an event.
 */
package store.baniyas.features.categories.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.components.LoadingComponent
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.categories.state.CategoryAction
import store.baniyas.features.categories.state.CategoryEvent
import store.baniyas.features.categories.state.CategoryUiState
import store.baniyas.features.categories.viewmodel.CategoryViewModel

@Composable
fun EditCategoryScreen(
    categoryId: String,
    viewModel: CategoryViewModel,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Every uiState emission recomposes the screen, and each effect below reads the latest state
    // when it starts.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }

    // Load the category unless it is already the selected one
    LaunchedEffect(categoryId) {
        // This effect is keyed on categoryId, so it runs only when the id changes. It sends no
        // request if that category is already selected.
        if (state.selectedCategory?.id != categoryId) {
            viewModel.onEvent(CategoryEvent.LoadCategoryDetails(categoryId))
        }
    }

    // Pre-fill the form once the matching category is loaded and the form is still empty
    LaunchedEffect(state.selectedCategory) {
        val category = state.selectedCategory
        // The blank-name check stops a later emission of the same category from overwriting text
        // the user has typed. If the name field is empty when selectedCategory changes, the form
        // is filled again.
        if (category != null && category.id == categoryId && state.formName.isBlank()) {
            viewModel.onEvent(CategoryEvent.PreFillForm(category))
        }
    }

    // This effect is keyed on Unit, so collection starts once and runs while the screen stays in
    // composition. It uses the context and onBackClick from the first composition, and it ignores
    // any other action type.
    LaunchedEffect(Unit) {
        viewModel.actions.collect { action ->
            when (action) {
                is CategoryAction.ShowToast -> Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                is CategoryAction.NavigateBack -> onBackClick()
                else -> Unit
            }
        }
    }

    LaunchedEffect(state.formError) {
        // A null formError shows nothing. showSnackbar suspends until the snackbar goes away, and
        // only then is the error dismissed. If formError changes while a snackbar is showing, this
        // effect restarts with the new message.
        state.formError?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.onEvent(CategoryEvent.DismissFormError)
        }
    }

    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.category_title_edit),
                onBackClick = onBackClick
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        modifier = modifier.fillMaxSize()
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            when {
                // The spinner replaces the form only while the form is still empty. For example,
                // if isDetailLoading is true and formName is already filled in, the form stays on
                // screen.
                state.isDetailLoading && state.formName.isBlank() -> {
                    LoadingComponent()
                }

                else -> {
                    // Field edits go straight to viewModel::onEvent. Submitting includes
                    // categoryId so the view model knows which category to update.
                    CategoryForm(
                        state = state,
                        onEvent = viewModel::onEvent,
                        onSubmit = { viewModel.onEvent(CategoryEvent.SubmitEditCategory(categoryId)) }
                    )
                }
            }
        }
    }
}

/** The name and description fields and the save button, shared with AddCategoryScreen. */
@Composable
internal fun CategoryForm(
    state: CategoryUiState,
    onEvent: (CategoryEvent) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier
) {
    val spacing = MaterialTheme.spacing
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(spacing.medium)
    ) {
        // The name field can show formNameError below it. The description field takes no error
        // message.
        AppTextField(
            value = state.formName,
            onValueChange = { onEvent(CategoryEvent.FormNameChanged(it)) },
            label = stringResource(R.string.category_name),
            modifier = Modifier.fillMaxWidth(),
            errorMessage = state.formNameError,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )
        )

        Spacer(modifier = Modifier.height(spacing.medium))

        // With singleLine false the description can span several lines, and Done is the last IME
        // action on the form.
        AppTextField(
            value = state.formDescription,
            onValueChange = { onEvent(CategoryEvent.FormDescriptionChanged(it)) },
            label = stringResource(R.string.category_description),
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            singleLine = false
        )

        Spacer(modifier = Modifier.height(spacing.large))

        // The button's loading indicator follows isFormSubmitting while a save is in progress.
        AppButton(
            text = stringResource(R.string.category_save),
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            isLoading = state.isFormSubmitting
        )
    }
}
