/*
 * Defines, as a sealed hierarchy, every input a product screen can send: search, filter and paging
 * requests, create, edit, delete and detail requests keyed by id, per-field form edits, form
 * prefill and clearing, and dismissal of list, detail or form errors. Events without data are
 * singleton objects, so a handler can match them by identity.
 */
package store.baniyas.features.products.state

import store.baniyas.features.products.model.Product

sealed class ProductEvent {
    // Search & Filter
    data class SearchQueryChanged(val query: String) : ProductEvent()
    /**
     * The id is nullable, so a handler must accept null as well as a category id.
     */
    data class CategoryFilterChanged(val categoryId: String?) : ProductEvent()
    object RefreshProducts : ProductEvent()
    object LoadNextPage : ProductEvent()

    // CRUD
    data class LoadProductDetails(val id: String) : ProductEvent()
    /**
     * Carries no fields, so the product data has to come from the earlier form events.
     */
    object SubmitAddProduct : ProductEvent()
    data class SubmitEditProduct(val id: String) : ProductEvent()
    data class DeleteProduct(val id: String) : ProductEvent()

    // Form Input
    data class FormNameChanged(val value: String) : ProductEvent()
    data class FormDescriptionChanged(val value: String) : ProductEvent()
    /**
     * Prices stay raw strings as typed, such as "12.5" or "", so any numeric parsing happens in
     * whatever handles these events.
     */
    data class FormWholesalePriceChanged(val value: String) : ProductEvent()
    data class FormRetailPriceChanged(val value: String) : ProductEvent()
    data class FormOwnPriceChanged(val value: String) : ProductEvent()
    data class FormUnitChanged(val value: String) : ProductEvent()
    data class FormCategoryChanged(val value: String?) : ProductEvent()

    // Populate form for editing
    data class PreFillForm(val product: Product) : ProductEvent()
    object ClearForm : ProductEvent()

    // Dismisses
    object DismissListError : ProductEvent()
    object DismissDetailError : ProductEvent()
    object DismissFormError : ProductEvent()
}
