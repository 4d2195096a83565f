/*
 * Keeps one UI state for the category list, search, detail view and add/edit form, changed only
 * through onEvent and the private operations it dispatches to. Each operation launches a coroutine
 * in viewModelScope that collects a repository flow of NetworkResult and folds Success or Error
 * into the state with update. One-off effects such as toasts and navigating back go out on a
 * separate shared flow rather than through the state. Search text passes through a debounced flow
 * before querying the repository. A network watcher refetches the list when the device comes back
 * online while an error is showing.
 */
package store.baniyas.features.categories.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.sync.SyncManager
import store.baniyas.features.categories.repository.CategoryRepository
import store.baniyas.features.categories.state.CategoryAction
import store.baniyas.features.categories.state.CategoryEvent
import store.baniyas.features.categories.state.CategoryUiState

@HiltViewModel
class CategoryViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository,
    private val networkMonitor: NetworkMonitor,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Every write goes through update, which reapplies its lambda to the latest value, so
     * coroutines running at once don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(CategoryUiState())
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an action emitted while no screen is collecting is dropped, so toasts and
     * navigation reach only a screen collecting at that moment.
     */
    private val _actions = MutableSharedFlow<CategoryAction>()
    val actions: SharedFlow<CategoryAction> = _actions.asSharedFlow()

    /**
     * WhileSubscribed(5000) keeps the upstream running for five seconds after the last collector
     * leaves; 0 is reported until the sync manager emits.
     */
    val pendingOperationsCount: StateFlow<Int> = syncManager.pendingOperationsCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Same sharing rule as the pending count, starting from false.
     */
    val isSyncing: StateFlow<Boolean> = syncManager.isSyncing
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Has no replay, so a query emitted before the debounce collector in init is running is lost.
     */
    private val searchQueryFlow = MutableSharedFlow<String>()

    /** The running search; a newer query cancels it, so its late result cannot replace the newer list. */
    private var searchJob: Job? = null

    /**
     * The first load uses the non-forced path, so the list screen shows isLoading rather than
     * isRefreshing.
     */
    init {
        fetchCategories(forceRefresh = false)
        viewModelScope.launch {
            // Only a query left unchanged for 300 ms is searched: typing "a", "ab", "abc" 100 ms
            // apart runs one search, for "abc", 300 ms after the last key.
            searchQueryFlow.debounce(300).collect { query ->
                searchCategories(query)
            }
        }

        // Auto-retry on reconnection if we have an error state
        viewModelScope.launch {
            // Starts false, so the first emission never triggers a retry; only an
            // offline-to-online change while errorMessage is set does. Emissions false then true
            // refetch; true then true do not.
            var wasOffline = false
            networkMonitor.isOnline().collect { isOnline ->
                if (isOnline && wasOffline && _uiState.value.errorMessage != null) {
                    fetchCategories(forceRefresh = true)
                }
                // Set after the check so the check always compares against the previous emission.
                wasOffline = !isOnline
            }
        }
    }

    /**
     * Form and dismiss events change state at once; loading, search, delete and submit events
     * start coroutines and return before they finish.
     */
    fun onEvent(event: CategoryEvent) {
        when (event) {
            is CategoryEvent.RefreshCategories -> {
                fetchCategories(forceRefresh = true)
            }
            is CategoryEvent.SearchQueryChanged -> {
                // The field shows the typed text at once, while the search itself waits for the
                // debounce.
                _uiState.update { it.copy(searchQuery = event.query) }
                // emit suspends, so it needs a coroutine; the launch does not block the caller.
                viewModelScope.launch {
                    searchQueryFlow.emit(event.query)
                }
            }
            is CategoryEvent.DismissListError -> {
                // Only the message is cleared; the list and loading flags stay as they are.
                _uiState.update { it.copy(errorMessage = null) }
            }
            is CategoryEvent.LoadCategoryDetails -> {
                fetchCategoryDetails(event.id)
            }
            is CategoryEvent.DismissDetailError -> {
                _uiState.update { it.copy(detailError = null) }
            }
            is CategoryEvent.DeleteCategory -> {
                deleteCategory(event.id)
            }
            // Forms
            is CategoryEvent.FormNameChanged -> {
                // Same rule as validateForm: a whitespace-only name such as "  " counts as blank
                // and gets the error.
                _uiState.update {
                    it.copy(
                        formName = event.value,
                        formNameError = if (event.value.isNotBlank()) null else "Category name is required"
                    )
                }
            }
            is CategoryEvent.FormDescriptionChanged -> {
                _uiState.update { it.copy(formDescription = event.value) }
            }
            is CategoryEvent.PreFillForm -> {
                // Errors and isSaved are reset so a form reopened after a save does not show the
                // old result; a null description becomes "".
                _uiState.update {
                    it.copy(
                        formName = event.category.name,
                        formNameError = null,
                        formDescription = event.category.description ?: "",
                        formError = null,
                        isSaved = false
                    )
                }
            }
            is CategoryEvent.ClearForm -> {
                _uiState.update {
                    it.copy(
                        formName = "",
                        formNameError = null,
                        formDescription = "",
                        formError = null,
                        isSaved = false
                    )
                }
            }
            is CategoryEvent.SubmitAddCategory -> {
                submitAddCategory()
            }
            is CategoryEvent.SubmitEditCategory -> {
                submitEditCategory(event.id)
            }
            is CategoryEvent.DismissFormError -> {
                _uiState.update { it.copy(formError = null) }
            }
        }
    }

    /**
     * Each call starts its own coroutine and does not cancel an earlier one, so results from
     * several fetches can all land in state.
     */
    private fun fetchCategories(forceRefresh: Boolean) {
        viewModelScope.launch {
            if (forceRefresh) {
                _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            } else {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            }
            // Every result the repository flow emits overwrites the list or the error.
            categoryRepository.getCategories(forceRefresh = forceRefresh).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                categories = result.data,
                                isLoading = false,
                                isRefreshing = false
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        // On error the current categories are kept; only the flags and the message
                        // change.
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

    private fun searchCategories(query: String) {
        // Cancelling first means a slow earlier search cannot overwrite the list after a newer
        // query's results.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Search shares isLoading, errorMessage and categories with the main list, so a
            // successful search replaces the shown list with its results.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            categoryRepository.searchCategories(query).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                categories = result.data,
                                isLoading = false
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = getErrorMessage(result.exception)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A category already in the list is selected at once with no network call; otherwise the full
     * list is force-fetched and searched by id.
     */
    private fun fetchCategoryDetails(id: String) {
        // Look in the current list first, refetch if not found
        val categoryInList = _uiState.value.categories.find { it.id == id }
        // The in-list path updates state synchronously and then pre-fills the form through
        // onEvent.
        if (categoryInList != null) {
            _uiState.update { it.copy(selectedCategory = categoryInList) }
            // Pre-fill the form for edit screen
            onEvent(CategoryEvent.PreFillForm(categoryInList))
        } else {
            viewModelScope.launch {
                _uiState.update { it.copy(isDetailLoading = true, detailError = null) }
                // Forced because the current list did not contain the id.
                categoryRepository.getCategories(forceRefresh = true).collect { result ->
                    when (result) {
                        is NetworkResult.Success -> {
                            val cat = result.data.find { it.id == id }
                            if (cat != null) {
                                _uiState.update {
                                    it.copy(
                                        categories = result.data,
                                        selectedCategory = cat,
                                        isDetailLoading = false
                                    )
                                }
                                // Runs after the selection is stored, so the edit form matches the
                                // selected category.
                                onEvent(CategoryEvent.PreFillForm(cat))
                            } else {
                                // The fetched list is not stored here, so the current list is left
                                // unchanged.
                                _uiState.update {
                                    it.copy(
                                        isDetailLoading = false,
                                        detailError = "Category not found"
                                    )
                                }
                            }
                        }
                        is NetworkResult.Error -> {
                            _uiState.update {
                                it.copy(
                                    isDetailLoading = false,
                                    detailError = getErrorMessage(result.exception)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitAddCategory() {
        // Validation sets formNameError and returns before any coroutine starts, so an invalid
        // form never reaches the repository.
        if (!validateForm()) return

        // A snapshot taken before launching, so text typed after submitting is not sent.
        val formState = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isFormSubmitting = true, formError = null) }

            // Name and description are trimmed, and a blank description is sent as null: "  Fruit
            // " becomes "Fruit", and "   " becomes null.
            categoryRepository.addCategory(
                name = formState.formName.trim(),
                description = formState.formDescription.trim().ifBlank { null }
            ).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        val newCategory = result.data

                        // The new category is appended to the list read inside update, at the end
                        // rather than in any sorted place.
                        _uiState.update {
                            it.copy(
                                isFormSubmitting = false,
                                isSaved = true,
                                categories = it.categories + newCategory
                            )
                        }

                        // A result served from cache is treated as a save made offline, and the
                        // toast says so.
                        val isOffline = result.isFromCache
                        val message = if (isOffline) {
                            "Saved offline · Will sync when you're online"
                        } else {
                            "Updated successfully"
                        }

                        // The toast is emitted before NavigateBack, so a collector sees them in
                        // that order.
                        _actions.emit(CategoryAction.ShowToast(message))
                        _actions.emit(CategoryAction.NavigateBack)
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isFormSubmitting = false,
                                formError = getErrorMessage(result.exception)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as adding, except the repository updates the given id and the edited entry is
     * replaced in place.
     */
    private fun submitEditCategory(id: String) {
        if (!validateForm()) return

        val formState = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isFormSubmitting = true, formError = null) }

            categoryRepository.updateCategory(
                id = id,
                name = formState.formName.trim(),
                description = formState.formDescription.trim().ifBlank { null }
            ).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        val updatedCategory = result.data
                        // The list is rebuilt from the state current when the result arrives, so
                        // changes made while the edit was sent are kept.
                        val updatedList = _uiState.value.categories.map {
                            // Only entries with a matching id are replaced; if none matches, the
                            // list is unchanged but selectedCategory is still set.
                            if (it.id == id) updatedCategory else it
                        }

                        // selectedCategory is also updated so a detail view shows the edited
                        // values.
                        _uiState.update {
                            it.copy(
                                isFormSubmitting = false,
                                isSaved = true,
                                categories = updatedList,
                                selectedCategory = updatedCategory
                            )
                        }

                        val isOffline = result.isFromCache
                        val message = if (isOffline) {
                            "Saved offline · Will sync when you're online"
                        } else {
                            "Updated successfully"
                        }

                        _actions.emit(CategoryAction.ShowToast(message))
                        _actions.emit(CategoryAction.NavigateBack)
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isFormSubmitting = false,
                                formError = getErrorMessage(result.exception)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Delete reuses the list's isLoading and errorMessage fields rather than separate ones.
     */
    private fun deleteCategory(id: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            categoryRepository.deleteCategory(id).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        val isOffline = result.isFromCache
                        val message = if (isOffline) {
                            "Saved offline · Will sync when you're online"
                        } else {
                            "Updated successfully"
                        }

                        // Remove the deleted category from state
                        val updatedList = _uiState.value.categories.filter { it.id != id }
                        // Every entry with the id is removed; if none has it, the list stays the
                        // same.
                        _uiState.update {
                            it.copy(
                                categories = updatedList,
                                isLoading = false
                            )
                        }
                        _actions.emit(CategoryAction.ShowToast(message))
                    }
                    is NetworkResult.Error -> {
                        // The error is both stored in state and shown as a toast.
                        val errMsg = getErrorMessage(result.exception)
                        _uiState.update {
                            it.copy(isLoading = false, errorMessage = errMsg)
                        }
                        _actions.emit(CategoryAction.ShowToast(errMsg))
                    }
                }
            }
        }
    }

    /**
     * Reads the current form, writes formNameError either way, and reports whether the name is
     * non-blank.
     */
    private fun validateForm(): Boolean {
        val state = _uiState.value
        val isNameValid = state.formName.isNotBlank()
        _uiState.update {
            it.copy(
                formNameError = if (isNameValid) null else "Category name is required"
            )
        }
        return isNameValid
    }

    /**
     * For an HttpException, a JSON error body with a string "message" field yields that text, and
     * a body without one yields the HTTP status message. The body is read once with string().
     */
    private fun getErrorMessage(throwable: Throwable): String {
        if (throwable is HttpException) {
            try {
                val errorBody = throwable.response()?.errorBody()?.string()
                // Any failure while reading or parsing lands in the catch: a body that is not
                // JSON, not an object, or has a non-string message field.
                val jsonElement = JsonParser.parseString(errorBody)
                val jsonObject = jsonElement.asJsonObject
                val messageElement = jsonObject.get("message")
                messageElement?.asString?.let { return it }
                return throwable.message()
            } catch (e: Exception) {
                // Return user-friendly message for common status errors
                if (throwable.code() == 409) {
                    return "Category with this name already exists"
                }
            }
        }
        // Used for non-HTTP errors and for HTTP errors whose body could not be parsed and whose
        // status is not 409; a null message gets the fallback text.
        return throwable.message ?: "An unexpected error occurred"
    }
}
