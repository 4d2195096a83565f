/*
 * User inputs for the shortage screen as a sealed hierarchy: search text, form field edits,
 * opening or closing the add/edit form, submit, completion toggle, delete, refresh, and dismissing
 * list or form errors.
 */
package store.baniyas.features.shortage.state

import store.baniyas.features.shortage.model.ShortageItem

sealed class ShortageEvent {
    data class SearchQueryChanged(val query: String) : ShortageEvent()
    data class FormNameChanged(val value: String) : ShortageEvent()
    data class FormQuantityChanged(val value: String) : ShortageEvent()
    data class FormNotesChanged(val value: String) : ShortageEvent()

    /**
     * Edit mode receives the whole item, not only its id.
     */
    data class OpenEditMode(val item: ShortageItem) : ShortageEvent()
    data class OpenAddMode(val dummy: Boolean = true) : ShortageEvent()
    object CloseFormDialog : ShortageEvent()

    object SubmitShortageItem : ShortageEvent()
    /**
     * Carries the target completion value explicitly, not a plain flip.
     */
    data class ToggleShortageItemCompletion(val id: String, val isCompleted: Boolean) : ShortageEvent()
    data class DeleteShortageItem(val id: String) : ShortageEvent()

    object RefreshShortage : ShortageEvent()
    object DismissListError : ShortageEvent()
    object DismissFormError : ShortageEvent()
}
