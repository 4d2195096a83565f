/*
 * Closed set of inputs for the category screens, grouped into list, detail and form cases; each
 * case carries only the data it needs, such as an id or text.
 */
package store.baniyas.features.categories.state

import store.baniyas.features.categories.model.Category

sealed class CategoryEvent {
    // List events
    object RefreshCategories : CategoryEvent()
    data class SearchQueryChanged(val query: String) : CategoryEvent()
    data class DeleteCategory(val id: String) : CategoryEvent()
    object DismissListError : CategoryEvent()

    // Detail/edit events
    data class LoadCategoryDetails(val id: String) : CategoryEvent()
    object DismissDetailError : CategoryEvent()

    // Form events
    data class PreFillForm(val category: Category) : CategoryEvent()
    data class FormNameChanged(val value: String) : CategoryEvent()
    data class FormDescriptionChanged(val value: String) : CategoryEvent()
    object ClearForm : CategoryEvent()
    object SubmitAddCategory : CategoryEvent()
    /**
     * Edit submission names its target by id, while SubmitAddCategory carries no data at all.
     */
    data class SubmitEditCategory(val id: String) : CategoryEvent()
    object DismissFormError : CategoryEvent()
}
