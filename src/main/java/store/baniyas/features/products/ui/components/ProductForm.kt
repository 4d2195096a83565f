/*
 * Builds the product add and edit form as one scrolling column whose every value comes from
 * ProductUiState. Each field shows a form string and its matching error from the state, and hands
 * each keystroke back as a ProductEvent, so the text only changes once the handler writes it into
 * the state. Prices are kept as strings here, and nothing is parsed or checked in this form; the
 * error texts arrive on the state. CategoryField holds only whether its menu is open, while the
 * chosen category lives in state.formCategoryId.
 */
package store.baniyas.features.products.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import store.baniyas.R
import store.baniyas.core.ui.components.AppButton
import store.baniyas.core.ui.components.AppTextField
import store.baniyas.core.ui.theme.radius
import store.baniyas.core.ui.theme.spacing
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.state.ProductUiState

/**
 * The add and edit form. Every field sends its Form*Changed event; the button calls onSubmit and
 * shows a spinner while the form is submitting.
 */
@Composable
fun ProductForm(
    state: ProductUiState,
    onEvent: (ProductEvent) -> Unit,
    onSubmit: () -> Unit,
    submitText: String,
    modifier: Modifier = Modifier
) {
    val spacing = MaterialTheme.spacing
    // Next moves focus to the following field. The decimal keyboard below is shared by all three
    // price fields.
    val next = KeyboardOptions(imeAction = ImeAction.Next)
    val price = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next)

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(spacing.medium)
    ) {
        AppTextField(
            value = state.formName,
            onValueChange = { onEvent(ProductEvent.FormNameChanged(it)) },
            label = stringResource(R.string.product_name),
            errorMessage = state.formNameError,
            keyboardOptions = next
        )
        Spacer(Modifier.height(spacing.medium))

        CategoryField(state = state, onEvent = onEvent)
        Spacer(Modifier.height(spacing.medium))

        AppTextField(
            value = state.formRetailPrice,
            onValueChange = { onEvent(ProductEvent.FormRetailPriceChanged(it)) },
            label = stringResource(R.string.product_retail_price),
            errorMessage = state.formRetailPriceError,
            keyboardOptions = price
        )
        Spacer(Modifier.height(spacing.medium))

        AppTextField(
            value = state.formWholesalePrice,
            onValueChange = { onEvent(ProductEvent.FormWholesalePriceChanged(it)) },
            label = stringResource(R.string.product_wholesale_price),
            errorMessage = state.formWholesalePriceError,
            keyboardOptions = price
        )
        Spacer(Modifier.height(spacing.medium))

        AppTextField(
            value = state.formOwnPrice,
            onValueChange = { onEvent(ProductEvent.FormOwnPriceChanged(it)) },
            label = stringResource(R.string.product_own_price),
            errorMessage = state.formOwnPriceError,
            keyboardOptions = price
        )
        Spacer(Modifier.height(spacing.medium))

        AppTextField(
            value = state.formUnit,
            onValueChange = { onEvent(ProductEvent.FormUnitChanged(it)) },
            label = stringResource(R.string.product_unit),
            errorMessage = state.formUnitError,
            keyboardOptions = next
        )
        Spacer(Modifier.height(spacing.medium))

        // Description has no error text and is the only multi-line field. Done ends the chain of
        // Next actions because this is the last field.
        AppTextField(
            value = state.formDescription,
            onValueChange = { onEvent(ProductEvent.FormDescriptionChanged(it)) },
            label = stringResource(R.string.product_description),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            singleLine = false
        )
        Spacer(Modifier.height(spacing.large))

        // isFormSubmitting drives the button's spinner. onSubmit is passed through as given, so
        // the caller decides which submit event is sent; the add screen sends SubmitAddProduct.
        AppButton(
            text = submitText,
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            isLoading = state.isFormSubmitting
        )
    }
}

/**
 * A drop-down of the categories, led by "no category" (null).
 */
@Composable
private fun CategoryField(state: ProductUiState, onEvent: (ProductEvent) -> Unit) {
    // Open or closed is UI-only state, so it lives in remember and is lost if CategoryField leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    val noneText = stringResource(R.string.product_category_none)
    // Falls back to the none text when formCategoryId is null or names no loaded category. For
    // example, a form filled with id c7 before the list holding c7 has arrived shows none until
    // that list arrives.
    val selectedName = state.categories.find { it.id == state.formCategoryId }?.name ?: noneText

    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // Read-only with an empty onValueChange, so the shown text changes only through
        // formCategoryId. The PrimaryNotEditable anchor makes a tap on the field open the menu
        // without bringing up a keyboard.
        OutlinedTextField(
            value = selectedName,
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.product_category)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            shape = RoundedCornerShape(MaterialTheme.radius.medium),
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )
        // ExposedDropdownMenu comes from the ExposedDropdownMenuBox scope. Dismissing it by
        // tapping outside only closes it and sends no event.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The none entry sends a null id, the same value that makes selectedName fall back to
            // the none text.
            DropdownMenuItem(
                text = { Text(noneText) },
                onClick = {
                    onEvent(ProductEvent.FormCategoryChanged(null))
                    expanded = false
                }
            )
            // Entries follow the order of state.categories, and each one closes the menu after
            // sending its event.
            state.categories.forEach { category ->
                DropdownMenuItem(
                    text = { Text(category.name) },
                    onClick = {
                        onEvent(ProductEvent.FormCategoryChanged(category.id))
                        expanded = false
                    }
                )
            }
        }
    }
}
