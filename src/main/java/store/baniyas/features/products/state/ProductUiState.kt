/*
 * Holds the whole state of the products screen as one immutable value: the list with its loading
 * flags, the search query, category filter and paging, the selected product's detail, and the
 * create/edit form. Its defaults describe an idle, empty first page with no selection and a blank
 * form.
 */
package store.baniyas.features.products.state

import store.baniyas.features.categories.model.Category
import store.baniyas.features.products.model.Product

/**
 * Form prices are kept as raw Strings, each with a nullable error beside it, as are the name and
 * unit; description and category have no error field. Paging starts at page 1 of 1, and the form
 * unit starts as "kg".
 */
data class ProductUiState(
    // List State
    val products: List<Product> = emptyList(),
    val categories: List<Category> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isPaginationLoading: Boolean = false,
    val errorMessage: String? = null,

    // Search & Filter State
    val searchQuery: String = "",
    val selectedCategoryId: String? = null,
    val currentPage: Int = 1,
    val totalPages: Int = 1,

    // Detail State
    val selectedProduct: Product? = null,
    val isDetailLoading: Boolean = false,
    val detailErrorMessage: String? = null,

    // Form State
    val formName: String = "",
    val formNameError: String? = null,
    val formCategoryId: String? = null,
    val formRetailPrice: String = "",
    val formRetailPriceError: String? = null,
    val formWholesalePrice: String = "",
    val formWholesalePriceError: String? = null,
    val formOwnPrice: String = "",
    val formOwnPriceError: String? = null,
    val formUnit: String = "kg",
    val formUnitError: String? = null,
    val formDescription: String = "",
    val isFormSubmitting: Boolean = false,
    val formErrorMessage: String? = null,
    val isFormSuccess: Boolean = false
)
