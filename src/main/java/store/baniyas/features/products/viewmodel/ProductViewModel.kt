/*
 * Holds the product screens' state in one ProductUiState flow and turns ProductEvent inputs into
 * repository calls, state updates and one-off ProductAction emissions such as toasts and
 * navigation. List loading goes through fetchProducts, which keeps a single collection job and
 * pages using currentPage and totalPages. Search text is debounced before a reload, and coming
 * back online after being offline reloads whatever had failed. Detail loading, deletion and form
 * submissions each launch their own collection and write their results back into the same state.
 * Form fields are checked as they change, and validateForm checks them all again before an add or
 * an edit is sent.
 */
package store.baniyas.features.products.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import store.baniyas.core.network.NetworkMonitor
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.sync.SyncManager
import store.baniyas.features.products.repository.ProductRepository
import store.baniyas.features.products.state.ProductAction
import store.baniyas.features.products.state.ProductEvent
import store.baniyas.features.products.state.ProductUiState

/**
 * Hilt injects the repository, the connectivity monitor and the sync manager. Every coroutine here
 * runs in viewModelScope, so all collections stop when the ViewModel is cleared.
 */
@HiltViewModel
class ProductViewModel @Inject constructor(
    private val productRepository: ProductRepository,
    private val networkMonitor: NetworkMonitor,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Every change goes through update with copy, which applies the change to the value current at
     * that moment, so the many concurrent coroutines below never write back a stale whole state.
     */
    private val _uiState = MutableStateFlow(ProductUiState())
    val uiState: StateFlow<ProductUiState> = _uiState.asStateFlow()

    /**
     * Created without replay or extra buffer. Emit suspends until each current subscriber has
     * taken the action. An action emitted while nothing collects is dropped, not stored for a
     * later subscriber.
     */
    private val _actions = MutableSharedFlow<ProductAction>()
    val actions: SharedFlow<ProductAction> = _actions.asSharedFlow()

    // ── Sync Status Indicator ────────────────────────────────────────────────
    val pendingOperationsCount: StateFlow<Int> = syncManager.pendingOperationsCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Like the pending count above, this keeps collecting upstream for 5000 ms after the last
     * subscriber leaves, so a brief configuration change does not restart it. It reads false until
     * the sync manager's first value arrives.
     */
    val isSyncing: StateFlow<Boolean> = syncManager.isSyncing
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Only the debounce collector in init reads this flow. The query itself is read back from
     * uiState.searchQuery, which onEvent sets before emitting.
     */
    private val searchQueryFlow = MutableSharedFlow<String>()

    /**
     * The running product collection. The repository flow never completes, so each new fetch
     * cancels the previous one; otherwise a collector for an old search or category would keep
     * overwriting products.
     */
    private var fetchJob: Job? = null

    /** The id of the last product whose details were requested, refetched after a failed load. */
    private var detailProductId: String? = null

    /**
     * Categories and the first product page are requested at once. The two collectors launched
     * below live as long as the ViewModel.
     */
    init {
        fetchCategories()
        fetchProducts()

        // Setup debounce for search query
        viewModelScope.launch {
            // A query passes only after 400 ms with no newer one. Example: "a", "ap" and "app"
            // typed less than 400 ms apart cause one reload, 400 ms after "app", using the
            // searchQuery already stored in state.
            searchQueryFlow
                .debounce(400)
                .collect { query ->
                    // A first-page load still running is for the old query: it must not block
                    // this one, which cancels it.
                    _uiState.update { it.copy(products = emptyList(), currentPage = 1, isLoading = false) }
                    fetchProducts()
                }
        }

        // Offline-to-Online Auto-refresh logic
        viewModelScope.launch {
            // Holds whether the previous emission was offline, so a reload happens only on an
            // offline-to-online change. Example: emissions true, false, true reload only on the
            // third, and the first true does nothing.
            var hasBeenOffline = false
            networkMonitor.isOnline().collect { isOnline ->
                if (isOnline && hasBeenOffline) {
                    val currentState = _uiState.value
                    // Only a list that is showing an error is reloaded; a list that loaded fine is
                    // left as it is.
                    if (currentState.errorMessage != null) {
                        fetchProducts()
                        fetchCategories()
                    }
                    // The detail is refetched only if its load failed and nothing is displayed.
                    // The id is the one last given to fetchProductDetails; if none was ever
                    // requested, nothing happens.
                    if (currentState.detailErrorMessage != null && currentState.selectedProduct == null) {
                        detailProductId?.let { id ->
                            fetchProductDetails(id)
                        }
                    }
                }
                // Set after the check, so each emission is compared with the one before it.
                hasBeenOffline = !isOnline
            }
        }
    }

    fun onEvent(event: ProductEvent) {
        when (event) {
            is ProductEvent.RefreshProducts -> {
                // Resetting here matters because a cached answer or an error leaves currentPage
                // unchanged. After that, the next LoadNextPage asks for page 2 rather than
                // continuing from the old page.
                _uiState.update { it.copy(currentPage = 1) }
                fetchProducts(isRefresh = true)
            }
            is ProductEvent.LoadNextPage -> {
                // Whether this actually loads anything is decided by the guards in fetchProducts:
                // the pagination flag and totalPages.
                fetchProducts(isLoadNext = true)
            }
            is ProductEvent.SearchQueryChanged -> {
                // State takes the text at once so the field follows every keystroke; the product
                // fetch waits for the debounce.
                _uiState.update { it.copy(searchQuery = event.query) }
                // emit suspends, so it needs a coroutine; each keystroke gets its own short one.
                viewModelScope.launch {
                    searchQueryFlow.emit(event.query)
                }
            }
            is ProductEvent.CategoryFilterChanged -> {
                // The list is cleared and paging restarts, so items from the previous category
                // never mix with the new ones; a first-page load still running is replaced.
                _uiState.update {
                    it.copy(
                        selectedCategoryId = event.categoryId,
                        products = emptyList(),
                        currentPage = 1,
                        isLoading = false
                    )
                }
                // Reads selectedCategoryId from the state just updated, so the new filter is sent.
                fetchProducts()
            }
            is ProductEvent.DismissListError -> {
                // Clears only the list error. The reconnect handler checks errorMessage, so
                // dismissing it also cancels the automatic reload on the next return online.
                _uiState.update { it.copy(errorMessage = null) }
            }
            // ── Product Detail & Management ───────────────────────────────────
            is ProductEvent.LoadProductDetails -> {
                fetchProductDetails(event.id)
            }
            is ProductEvent.DismissDetailError -> {
                // Dismissing this also stops the reconnect handler from refetching the detail.
                _uiState.update { it.copy(detailErrorMessage = null) }
            }
            is ProductEvent.DeleteProduct -> {
                deleteProduct(event.id)
            }
            // ── Add / Edit Product Form Events ────────────────────────────────
            is ProductEvent.FormNameChanged -> {
                // Uses the same rule as validateForm, so the error shows as soon as the field goes
                // blank and clears once it has text.
                _uiState.update {
                    it.copy(
                        formName = event.value,
                        formNameError = if (event.value.isBlank()) "Product name is required" else null
                    )
                }
            }
            is ProductEvent.FormCategoryChanged -> {
                _uiState.update { it.copy(formCategoryId = event.value) }
            }
            is ProductEvent.FormRetailPriceChanged -> {
                val p = event.value.toDoubleOrNull()
                _uiState.update {
                    it.copy(
                        formRetailPrice = event.value,
                        formRetailPriceError = if (p != null && p > 0) null else "Retail price must be a positive number"
                    )
                }
            }
            is ProductEvent.FormWholesalePriceChanged -> {
                // Same rule as the retail price, applied to the wholesale field.
                val p = event.value.toDoubleOrNull()
                _uiState.update {
                    it.copy(
                        formWholesalePrice = event.value,
                        formWholesalePriceError = if (p != null && p > 0) null else "Wholesale price must be a positive number"
                    )
                }
            }
            is ProductEvent.FormOwnPriceChanged -> {
                // Same rule again, for the own price.
                val p = event.value.toDoubleOrNull()
                _uiState.update {
                    it.copy(
                        formOwnPrice = event.value,
                        formOwnPriceError = if (p != null && p > 0) null else "Own price must be a positive number"
                    )
                }
            }
            is ProductEvent.FormUnitChanged -> {
                // Whitespace-only text counts as blank and sets the error.
                _uiState.update {
                    it.copy(
                        formUnit = event.value,
                        formUnitError = if (event.value.isBlank()) "Unit is required" else null
                    )
                }
            }
            is ProductEvent.FormDescriptionChanged -> {
                _uiState.update { it.copy(formDescription = event.value) }
            }
            is ProductEvent.PreFillForm -> {
                // Copies an existing product into the form for editing and clears all field
                // errors, the form error and isFormSuccess, so the edit form opens with no earlier
                // messages. A null description becomes an empty field.
                val p = event.product
                _uiState.update {
                    it.copy(
                        formName              = p.name,
                        formNameError         = null,
                        formCategoryId        = p.categoryId,
                        formRetailPrice       = p.retailPrice.toString(),
                        formRetailPriceError  = null,
                        formWholesalePrice    = p.wholesalePrice.toString(),
                        formWholesalePriceError = null,
                        formOwnPrice          = p.ownPrice.toString(),
                        formOwnPriceError     = null,
                        formUnit              = p.unit,
                        formUnitError         = null,
                        formDescription       = p.description ?: "",
                        formErrorMessage      = null,
                        isFormSuccess         = false
                    )
                }
            }
            is ProductEvent.ClearForm -> {
                // After a reset, the empty name and prices would fail validation. The unit
                // defaults to "kg", so the unit check alone passes.
                _uiState.update {
                    it.copy(
                        formName                = "",
                        formNameError           = null,
                        formCategoryId          = null,
                        formRetailPrice         = "",
                        formRetailPriceError    = null,
                        formWholesalePrice      = "",
                        formWholesalePriceError = null,
                        formOwnPrice            = "",
                        formOwnPriceError       = null,
                        formUnit                = "kg",
                        formUnitError           = null,
                        formDescription         = "",
                        formErrorMessage        = null,
                        isFormSuccess           = false
                    )
                }
            }
            is ProductEvent.SubmitAddProduct -> {
                // Validation happens inside; nothing is sent if any field fails.
                submitAddProduct()
            }
            is ProductEvent.SubmitEditProduct -> {
                submitEditProduct(event.id)
            }
            is ProductEvent.DismissFormError -> {
                _uiState.update { it.copy(formErrorMessage = null) }
            }
        }
    }

    /**
     * pageToFetch is currentPage + 1 for a next-page load and 1 otherwise. Example: currentPage 3
     * and totalPages 3 give 4, which exceeds the page count, so the guard returns without a
     * request.
     */
    private fun fetchProducts(isRefresh: Boolean = false, isLoadNext: Boolean = false) {
        val currentState = _uiState.value
        val pageToFetch = if (isLoadNext) currentState.currentPage + 1 else 1

        // Next-page loads are guarded by isPaginationLoading and the page count,
        // first-page loads by isLoading (unless refreshing).
        if (isLoadNext && (currentState.isPaginationLoading || pageToFetch > currentState.totalPages)) {
            return
        }
        // A second first-page load while one is running is dropped; a refresh is let through. This
        // is why the search and category handlers set isLoading to false before calling here.
        if (!isLoadNext && currentState.isLoading && !isRefresh) {
            return
        }

        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            if (isRefresh) {
                // The refresh sets only isRefreshing, so the list stays visible under the refresh
                // indicator.
                _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            } else if (isLoadNext) {
                // Only isPaginationLoading is set here; isLoading is left alone.
                _uiState.update { it.copy(isPaginationLoading = true, errorMessage = null) }
            } else {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            }

            // Requests 20 items per page. A blank or null search is sent as null, meaning no text
            // filter. The filters come from the snapshot taken when fetchProducts was called, not
            // from later state.
            productRepository.getProducts(
                page = pageToFetch,
                limit = 20,
                search = currentState.searchQuery.takeIf { !it.isNullOrBlank() },
                categoryId = currentState.selectedCategoryId
            ).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // data is a pair of the page's products and the total page count reported
                        // for the current filters. A cached list (isFromCache) is not a server page,
                        // so it leaves currentPage and totalPages as they are.
                        val (newProducts, totalPages) = result.data
                        // currentPage advances only on success, so a failed next-page load can be
                        // retried for the same page. An appended page adds only products not yet
                        // listed, as the cache and overlapping pages repeat some.
                        _uiState.update {
                            // Example: the list holds ids 1 to 20 and the next page returns 19 to
                            // 38. distinctBy keeps the first copy of 19 and 20, giving 38 items in
                            // their original order.
                            it.copy(
                                products = if (isLoadNext) (it.products + newProducts).distinctBy { p -> p.id } else newProducts,
                                isLoading = false,
                                isRefreshing = false,
                                isPaginationLoading = false,
                                currentPage = if (result.isFromCache) it.currentPage else pageToFetch,
                                totalPages = if (result.isFromCache) it.totalPages else totalPages
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        // products is left as it was, so a failed next page keeps the items
                        // already loaded, and the message is shown beside them.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isRefreshing = false,
                                isPaginationLoading = false,
                                errorMessage = result.exception.message ?: "Failed to load products"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun fetchProductDetails(id: String) {
        // Stored before loading so the reconnect handler knows which product to retry.
        detailProductId = id
        viewModelScope.launch {
            // Clear the previous product before fetching.
            _uiState.update { it.copy(isDetailLoading = true, detailErrorMessage = null, selectedProduct = null) }

            // Every emission of the flow is applied in turn, so the product shown is the one from
            // the latest Success.
            productRepository.getProductDetails(id).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                selectedProduct = result.data,
                                isDetailLoading = false
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(
                                isDetailLoading = false,
                                detailErrorMessage = result.exception.message ?: "Failed to load product details"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun fetchCategories() {
        viewModelScope.launch {
            // Only a Success changes state; categories from an earlier success stay as they are
            // after an error.
            productRepository.getCategories().collect { result ->
                if (result is NetworkResult.Success) {
                    _uiState.update { it.copy(categories = result.data) }
                } else if (result is NetworkResult.Error) {
                    // Errors leave the current categories unchanged
                }
            }
        }
    }

    /**
     * Deletion reports progress and errors through the detail fields (isDetailLoading and
     * detailErrorMessage), not the list ones.
     */
    private fun deleteProduct(id: String) {
        viewModelScope.launch {
            // Mark the detail as loading while deleting
            _uiState.update { it.copy(isDetailLoading = true, detailErrorMessage = null) }

            productRepository.deleteProduct(id).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // The deleted id is removed from the local list at once, so the list never
                        // shows it again without a reload, and the detail is cleared.
                        _uiState.update {
                            it.copy(
                                products = it.products.filter { p -> p.id != id },
                                selectedProduct = null,
                                isDetailLoading = false
                            )
                        }
                        // isFromCache marks a change that was kept locally for later sync. Add and
                        // edit use the same two messages.
                        val message = if (result.isFromCache) "Saved offline · Will sync when you're online" else "Updated successfully"
                        // Sent in this order: each emit waits until the current collectors have
                        // taken it, so the toast reaches them before the navigation.
                        _actions.emit(ProductAction.ShowToast(message))
                        _actions.emit(ProductAction.NavigateBack)
                    }
                    is NetworkResult.Error -> {
                        val errorMsg = result.exception.message ?: "Failed to delete product"
                        _uiState.update {
                            it.copy(
                                isDetailLoading = false,
                                detailErrorMessage = errorMsg
                            )
                        }
                        // The error is stored for the detail view and also shown as a toast; the
                        // screen does not navigate.
                        _actions.emit(ProductAction.ShowToast(errorMsg))
                    }
                }
            }
        }
    }

    // ── Form Submission ───────────────────────────────────────────────────────

    private fun submitAddProduct() {
        // An invalid form sets the field errors and returns before isFormSubmitting is touched.
        if (!validateForm()) return
        val s = _uiState.value
        viewModelScope.launch {
            // Set inside the coroutine, just before the request starts.
            _uiState.update { it.copy(isFormSubmitting = true, formErrorMessage = null) }
            productRepository.addProduct(
                name               = s.formName,
                retailPrice        = s.formRetailPrice.toDouble(),
                wholesalePrice     = s.formWholesalePrice.toDouble(),
                ownPrice           = s.formOwnPrice.toDouble(),
                unit               = s.formUnit,
                categoryId         = s.formCategoryId,
                description        = s.formDescription.takeIf { !it.isNullOrBlank() }
            ).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // The new product is put first in the list so it is visible without a
                        // reload. The cached list may already hold it, so it is kept only once.
                        _uiState.update {
                            // Example: a list [A, B] with new product C becomes [C, A, B]. If the
                            // list already held C, the copy just returned, now first, is the one
                            // kept.
                            it.copy(
                                products      = (listOf(result.data) + it.products).distinctBy { p -> p.id },
                                isFormSubmitting  = false,
                                isFormSuccess = true
                            )
                        }
                        val message = if (result.isFromCache) "Saved offline · Will sync when you're online" else "Updated successfully"
                        _actions.emit(ProductAction.ShowToast(message))
                        _actions.emit(ProductAction.NavigateBack)
                    }
                    is NetworkResult.Error -> {
                        // The form stays open with its values, so the user can correct them and
                        // submit again.
                        _uiState.update {
                            it.copy(
                                isFormSubmitting = false,
                                formErrorMessage  = result.exception.message ?: "Failed to add product"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun submitEditProduct(id: String) {
        if (!validateForm()) return
        // Same snapshot reasoning as for adding.
        val s = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isFormSubmitting = true, formErrorMessage = null) }
            productRepository.updateProduct(
                id             = id,
                name           = s.formName,
                retailPrice    = s.formRetailPrice.toDouble(),
                wholesalePrice = s.formWholesalePrice.toDouble(),
                ownPrice       = s.formOwnPrice.toDouble(),
                unit           = s.formUnit,
                categoryId     = s.formCategoryId,
                description    = s.formDescription.takeIf { !it.isNullOrBlank() }
            ).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // Only the entry with the same id is replaced, in the list as it is now;
                        // list order is kept.
                        val updated = _uiState.value.products.map { p ->
                            if (p.id == id) result.data else p
                        }
                        // selectedProduct takes the returned product, so a detail screen shows the
                        // edit. If the id is not in the list, the list keeps its entries.
                        _uiState.update {
                            it.copy(
                                products       = updated,
                                selectedProduct = result.data,
                                isFormSubmitting   = false,
                                isFormSuccess  = true
                            )
                        }
                        val message = if (result.isFromCache) "Saved offline · Will sync when you're online" else "Updated successfully"
                        _actions.emit(ProductAction.ShowToast(message))
                        _actions.emit(ProductAction.NavigateBack)
                    }
                    is NetworkResult.Error -> {
                        // As with adding, the typed values stay in the form for another try.
                        _uiState.update {
                            it.copy(
                                isFormSubmitting = false,
                                formErrorMessage  = result.exception.message ?: "Failed to update product"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the per-field rules to all five required fields at once and writes every error, so
     * untouched fields show theirs too. Category and description are not checked. Example: name
     * "Rice", prices "10", "8" and "0", unit "kg" set only the own-price error and return false.
     */
    private fun validateForm(): Boolean {
        val s  = _uiState.value
        val nr = s.formName.isNotBlank()
        val rp = s.formRetailPrice.toDoubleOrNull()?.let { it > 0 } ?: false
        val wp = s.formWholesalePrice.toDoubleOrNull()?.let { it > 0 } ?: false
        val op = s.formOwnPrice.toDoubleOrNull()?.let { it > 0 } ?: false
        val un = s.formUnit.isNotBlank()

        _uiState.update {
            it.copy(
                formNameError           = if (nr) null else "Product name is required",
                formRetailPriceError    = if (rp) null else "Retail price must be a positive number",
                formWholesalePriceError = if (wp) null else "Wholesale price must be a positive number",
                formOwnPriceError       = if (op) null else "Own price must be a positive number",
                formUnitError           = if (un) null else "Unit is required"
            )
        }
        // True only when every field passed.
        return nr && rp && wp && op && un
    }
}
