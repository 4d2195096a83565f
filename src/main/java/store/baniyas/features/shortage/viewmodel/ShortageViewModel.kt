/*
 * Holds the state of the shortage list screen and its add/edit dialog, and turns screen events
 * into repository calls. `onEvent` is the single entry point: form and dialog events change
 * `uiState` at once, while refresh, submit, toggle and delete launch coroutines that collect
 * repository flows and fold each `NetworkResult` into that same state. One-off messages go out
 * through `actions`. At construction the list is fetched once, and a network watcher refetches it
 * when the device comes back online after an error. Failure text for every call is taken from the
 * server's JSON error body when it can be read.
 */
package store.baniyas.features.shortage.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.shortage.model.ShortageItem
import store.baniyas.features.shortage.repository.ShortageRepository
import store.baniyas.features.shortage.state.ShortageAction
import store.baniyas.features.shortage.state.ShortageEvent
import store.baniyas.features.shortage.state.ShortageUiState

@HiltViewModel
class ShortageViewModel @Inject constructor(
    private val shortageRepository: ShortageRepository,
    private val networkMonitor: NetworkMonitor
) : ViewModel() {

    /**
     * Single source of truth for the screen, and all writes go through `update`. Coroutines that
     * finish later still read and write this one object, so they do not overwrite each other's
     * fields.
     */
    private val _uiState = MutableStateFlow(ShortageUiState())
    val uiState: StateFlow<ShortageUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay and no buffer, so a toast emitted while nothing is collecting is
     * dropped rather than kept for a later subscriber.
     */
    private val _actions = MutableSharedFlow<ShortageAction>()
    val actions: SharedFlow<ShortageAction> = _actions.asSharedFlow()

    private val searchQueryFlow = MutableSharedFlow<String>()

    init {
        fetchShortageItems(forceRefresh = false)

        // Debounce search query
        viewModelScope.launch {
            searchQueryFlow
                .debounce(300)
                .collect { query ->
                }
        }

        // Network status listener
        viewModelScope.launch {
            // Starts as false, so the first `true` from the monitor never triggers a reload. Only
            // a change from offline to online does: for example, the sequence false then true
            // refetches, provided the list still shows an error.
            var wasOffline = false
            networkMonitor.isOnline().collect { isOnline ->
                if (isOnline && wasOffline) {
                    // Network reconnected, reload list if it was previously failing
                    if (_uiState.value.errorMessage != null) {
                        fetchShortageItems(forceRefresh = true)
                    }
                }
                wasOffline = !isOnline
            }
        }
    }

    /**
     * Events that only touch form or dialog fields update state in place. Events that reach the
     * server are handed to the private methods below, each of which launches its own coroutine.
     */
    fun onEvent(event: ShortageEvent) {
        when (event) {
            is ShortageEvent.RefreshShortage -> {
                fetchShortageItems(forceRefresh = true)
            }
            is ShortageEvent.SearchQueryChanged -> {
                // The query is stored in state immediately, so the field shows every keystroke.
                // The emit below is the only way the debounced flow receives it.
                _uiState.update { it.copy(searchQuery = event.query) }
                viewModelScope.launch {
                    searchQueryFlow.emit(event.query)
                }
            }
            is ShortageEvent.DismissListError -> {
                _uiState.update { it.copy(errorMessage = null) }
            }
            is ShortageEvent.DeleteShortageItem -> {
                deleteShortageItem(event.id)
            }
            is ShortageEvent.ToggleShortageItemCompletion -> {
                toggleShortageItemCompletion(event.id, event.isCompleted)
            }
            is ShortageEvent.FormNameChanged -> {
                // This applies the same blank-name rule as `validateForm`, so the error appears
                // and clears while the user types rather than only on submit.
                _uiState.update {
                    it.copy(
                        formName = event.value,
                        formNameError = if (event.value.isBlank()) "Item name is required" else null
                    )
                }
            }
            is ShortageEvent.FormQuantityChanged -> {
                _uiState.update { it.copy(formQuantity = event.value) }
            }
            is ShortageEvent.FormNotesChanged -> {
                _uiState.update { it.copy(formNotes = event.value) }
            }
            is ShortageEvent.OpenAddMode -> {
                _uiState.update {
                    it.copy(
                        formName = "",
                        formNameError = null,
                        formQuantity = "",
                        formNotes = "",
                        submitError = null,
                        editingItem = null
                    )
                }
            }
            is ShortageEvent.OpenEditMode -> {
                // A null quantity or null notes becomes an empty string, because the form fields
                // hold plain strings. `submitForm` turns blank fields back into null.
                _uiState.update {
                    it.copy(
                        formName = event.item.name,
                        formNameError = null,
                        formQuantity = event.item.quantity ?: "",
                        formNotes = event.item.notes ?: "",
                        submitError = null,
                        editingItem = event.item
                    )
                }
            }
            is ShortageEvent.CloseFormDialog -> {
                _uiState.update {
                    it.copy(
                        formName = "",
                        formNameError = null,
                        formQuantity = "",
                        formNotes = "",
                        submitError = null,
                        editingItem = null
                    )
                }
            }
            is ShortageEvent.SubmitShortageItem -> {
                submitForm()
            }
            is ShortageEvent.DismissFormError -> {
                _uiState.update { it.copy(submitError = null) }
            }
        }
    }

    /**
     * `forceRefresh` picks which indicator is shown: `isRefreshing` for pull-to-refresh and
     * `isLoading` for the first load. Both are cleared on either outcome. Every Success replaces
     * the whole list, while an Error keeps the current list and only sets `errorMessage`.
     */
    private fun fetchShortageItems(forceRefresh: Boolean) {
        viewModelScope.launch {
            if (forceRefresh) {
                _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            } else {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            }

            shortageRepository.getShortageItems(forceRefresh).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                shortageItems = result.data,
                                isLoading = false,
                                isRefreshing = false
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                errorMessage = getErrorMessage(result.exception)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Validation runs synchronously before any coroutine starts, so a blank name never reaches the
     * repository.
     */
    private fun submitForm() {
        if (!validateForm()) return

        // This snapshot fixes the mode, the form values and the base list before launching.
        // Changes made to the form after this point do not affect this submission.
        val state = _uiState.value
        val isEditMode = state.editingItem != null

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }

            val flow = if (isEditMode) {
                // The edit keeps the item's current `isCompleted`, so saving the form never checks
                // off or re-opens an item.
                shortageRepository.updateShortageItem(
                    id = state.editingItem!!.id,
                    name = state.formName.trim(),
                    quantity = state.formQuantity.trim().ifBlank { null },
                    isCompleted = state.editingItem.isCompleted,
                    notes = state.formNotes.trim().ifBlank { null }
                )
            } else {
                shortageRepository.addShortageItem(
                    name = state.formName.trim(),
                    quantity = state.formQuantity.trim().ifBlank { null },
                    notes = state.formNotes.trim().ifBlank { null }
                )
            }

            // This holds the item from the most recent Success in this flow. The Error branch uses
            // it to find that item's row. If no Success came first, it stays null and no row
            // matches.
            var optimisticItem: ShortageItem? = null
            flow.collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        optimisticItem = result.data
                        val actionResultMsg = if (isEditMode) "Item updated successfully" else "Item added successfully"
                        
                        // If edited, update it in shortageItems, else append to shortageItems
                        val updatedList = if (isEditMode) {
                            // The list is rebuilt from the snapshot taken before launch, not from
                            // the current state. In edit mode the row with the edited id is
                            // swapped for the server's version; in add mode the new item is
                            // appended.
                            state.shortageItems.map {
                                if (it.id == state.editingItem!!.id) result.data else it
                            }
                        } else {
                            state.shortageItems + result.data
                        }

                        // Open items come before completed ones, because false sorts before true,
                        // and within each group the newest `updatedAt` comes first. For example,
                        // A(open, 5), B(done, 9) and C(open, 7) become C, A, B.
                        val sortedList = updatedList.sortedWith(
                            compareBy<ShortageItem> { it.isCompleted }
                                .thenByDescending { it.updatedAt }
                        )

                        _uiState.update {
                            it.copy(
                                shortageItems = sortedList,
                                isSubmitting = false,
                                editingItem = null
                            )
                        }

                        // The toast is emitted before the dialog is closed. `CloseFormDialog` then
                        // clears the form fields, and `editingItem` has already been set to null
                        // just above.
                        _actions.emit(ShortageAction.ShowToast(actionResultMsg))
                        
                        // Automatically close dialog and reset form fields
                        onEvent(ShortageEvent.CloseFormDialog)
                    }
                    is NetworkResult.Error -> {
                        val message = getErrorMessage(result.exception)
                        _uiState.update {
                            it.copy(
                                // The optimistic item can reach the list after the stored rollback
                                // did, so it is taken back: an added item leaves, an edited one
                                // returns to what it was.
                                shortageItems = it.shortageItems.mapNotNull { item ->
                                    if (item.id == optimisticItem?.id) state.editingItem else item
                                },
                                isSubmitting = false,
                                submitError = message,
                                // A failed add arrives after its temporary row was listed and the
                                // form closed, so the error is shown over the list as well.
                                errorMessage = message
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Only `isCompleted` is sent; name, quantity and notes are passed as null. Unlike
     * `submitForm`, this reads the current state when the result arrives, so the changed row is
     * re-sorted in the same order as the rest of the list. For example, checking off an open item
     * moves it below every open item.
     */
    private fun toggleShortageItemCompletion(id: String, isCompleted: Boolean) {
        viewModelScope.launch {
            shortageRepository.updateShortageItem(id, null, null, isCompleted, null).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // Update local list instantly
                        val updatedList = _uiState.value.shortageItems.map {
                            if (it.id == id) result.data else it
                        }

                        val sortedList = updatedList.sortedWith(
                            compareBy<ShortageItem> { it.isCompleted }
                                .thenByDescending { it.updatedAt }
                        )

                        _uiState.update { it.copy(shortageItems = sortedList) }
                        
                        val msg = if (isCompleted) "Checked off item" else "Re-opened item"
                        _actions.emit(ShortageAction.ShowToast(msg))
                    }
                    is NetworkResult.Error -> {
                        // On failure only a toast is shown. The list and `errorMessage` are left
                        // untouched, so the row keeps its previous checked state.
                        _actions.emit(ShortageAction.ShowToast(getErrorMessage(result.exception)))
                    }
                }
            }
        }
    }

    private fun deleteShortageItem(id: String) {
        viewModelScope.launch {
            // Deleting reuses `isLoading` instead of a separate flag, so the whole list shows as
            // loading until the repository answers.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            shortageRepository.deleteShortageItem(id).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // The row is removed from the current state by id only after the server
                        // confirms. If no row has that id, the list stays the same.
                        val updatedList = _uiState.value.shortageItems.filter { it.id != id }
                        _uiState.update {
                            it.copy(
                                shortageItems = updatedList,
                                isLoading = false
                            )
                        }
                        _actions.emit(ShortageAction.ShowToast("Item removed successfully"))
                    }
                    is NetworkResult.Error -> {
                        // A failure is reported twice: once as `errorMessage` on the list and once
                        // as a toast.
                        val errorMsg = getErrorMessage(result.exception)
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = errorMsg
                            )
                        }
                        _actions.emit(ShortageAction.ShowToast(errorMsg))
                    }
                }
            }
        }
    }

    /**
     * Besides returning the result, this writes `formNameError` for the dialog to show. A valid
     * name sets the error to null, which clears any earlier message.
     */
    private fun validateForm(): Boolean {
        var isValid = true
        val nameError = if (_uiState.value.formName.isBlank()) {
            isValid = false
            "Item name is required"
        } else null

        _uiState.update { it.copy(formNameError = nameError) }
        return isValid
    }

    /**
     * For an HTTP error, the body is read as JSON and its "message" field is used, falling back to
     * Retrofit's status message when that field is missing. Any failure while reading or parsing
     * drops through to the generic `message`, and finally to a fixed sentence. `string()` consumes
     * the OkHttp body, which can be read only once.
     */
    private fun getErrorMessage(throwable: Throwable): String {
        if (throwable is HttpException) {
            try {
                val errorBodyString = throwable.response()?.errorBody()?.string()
                val jsonObject = JsonParser.parseString(errorBodyString).asJsonObject
                val message = jsonObject.get("message")?.asString
                return message ?: throwable.message()
            } catch (e: Exception) {
                // Unparsable error body: fall back to the throwable's own message
            }
        }
        return throwable.message ?: "An unexpected error occurred"
    }
}
