package store.baniyas.features.categories.ui.screens

import android.widget.Toast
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
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.components.AppTopBar
import store.baniyas.core.ui.theme.spacing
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
    val spacing = MaterialTheme.spacing
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(Unit) {
        viewModel.actions.collect { action ->
            when (action) {
                is CategoryAction.ShowToast -> Toast.makeText(context, action.message, Toast.LENGTH_SHORT).show()
                is CategoryAction.NavigateBack -> onBack()
                else -> Unit
            }
        }
    }

    LaunchedEffect(state.formError) {
        state.formError?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.onEvent(CategoryEvent.DismissFormError)
        }
    }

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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(spacing.medium)
        ) {
            AppTextField(
                value = state.formName,
                onValueChange = { viewModel.onEvent(CategoryEvent.FormNameChanged(it)) },
                label = stringResource(R.string.category_name),
                modifier = Modifier.fillMaxWidth(),
                errorMessage = state.formNameError,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                )
            )

            Spacer(modifier = Modifier.height(spacing.medium))

            AppTextField(
                value = state.formDescription,
                onValueChange = { viewModel.onEvent(CategoryEvent.FormDescriptionChanged(it)) },
                label = stringResource(R.string.category_description),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                singleLine = false
            )

            Spacer(modifier = Modifier.height(spacing.large))

            AppButton(
                text = stringResource(R.string.category_save),
                onClick = { viewModel.onEvent(CategoryEvent.SubmitAddCategory) },
                modifier = Modifier.fillMaxWidth(),
                isLoading = state.isFormSubmitting
            )
        }
    }
}
