package store.baniyas.features.shortage.state

import store.baniyas.features.shortage.model.ShortageItem

/**
 * [ShortageUiState] holds the state of the shortage list screen as one immutable object.
 *
 * @param shortageItems The list of shortage items.
 * @param isLoading True while the list is being loaded.
 * @param isRefreshing True while the list is being refreshed.
 * @param errorMessage Non-null if the last load failed.
 * @param searchQuery The current text in the search bar.
 * @param formName The item name entered in the item form.
 * @param formNameError Validation error for the item name field, or null.
 * @param formQuantity The quantity entered in the item form.
 * @param formNotes The notes entered in the item form.
 * @param isSubmitting True while the form is being submitted.
 * @param submitError Non-null if the form submission failed.
 * @param editingItem Non-null when the form is editing an existing item.
 */
data class ShortageUiState(
    val shortageItems: List<ShortageItem> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val searchQuery: String = "",
    val formName: String = "",
    val formNameError: String? = null,
    val formQuantity: String = "",
    val formNotes: String = "",
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val editingItem: ShortageItem? = null
)
