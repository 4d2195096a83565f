/*
 * Backs the Khata screens by exposing one KhataUiState StateFlow for rendering and a SharedFlow of
 * one-off KhataAction events such as toasts and save or delete signals. Each fetch method cancels
 * its own previous Job before it starts collecting a repository flow again, so only one collection
 * per list writes into state. The add and update methods set isSaving, collect the repository
 * result and pick a toast based on isFromCache. They then call the fetch methods to reload the
 * affected lists and totals. The delete methods skip the saving flags and ignore errors. Selecting
 * a party binds both a transactions stream and a party stream for that party to the state, and the
 * two sync-status flows are passed through from SyncManager.
 */
package store.baniyas.features.khata.viewmodel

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
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.baniyas.core.network.NetworkResult
import store.baniyas.data.local.sync.SyncManager
import store.baniyas.features.khata.model.KhataParty
import store.baniyas.features.khata.model.KhataTransaction
import store.baniyas.features.khata.repository.KhataRepository
import store.baniyas.features.khata.state.KhataAction
import store.baniyas.features.khata.state.KhataUiState

/**
 * KhataViewModel: holds the UI state of the Khata module.
 *
 * Manages all reactive data streams using StateFlow:
 * 1. Collects `Flow<NetworkResult<T>>` streams from the repository.
 * 2. Keeps previously loaded lists visible on `NetworkResult.Error` (background refresh failures show a Toast).
 * 3. Shows loading indicators only while no data is on screen.
 */
@HiltViewModel
class KhataViewModel @Inject constructor(
    private val khataRepository: KhataRepository,
    private val syncManager: SyncManager
) : ViewModel() {

    /**
     * Single source of truth for the screens; every change goes through update, which swaps the
     * value atomically, so concurrent coroutines in this class cannot lose each other's field
     * changes.
     */
    private val _uiState = MutableStateFlow(KhataUiState())
    val uiState: StateFlow<KhataUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay and no buffer, so emit suspends until current collectors take the
     * event, and an action emitted while nothing is collecting is not delivered later.
     */
    private val _actions = MutableSharedFlow<KhataAction>()
    val actions: SharedFlow<KhataAction> = _actions.asSharedFlow()

    /**
     * One handle per long-lived collection, so a new fetch can cancel the previous one before it
     * overwrites the same state fields.
     */
    private var partiesJob: Job? = null
    private var summaryJob: Job? = null
    private var transactionsJob: Job? = null
    private var selectedPartyJob: Job? = null

    /**
     * The SyncManager flow is collected only while the UI subscribes and for 5 seconds after the
     * last subscriber leaves; until the first upstream value arrives, readers see 0.
     */
    val pendingOperationsCount: StateFlow<Int> = syncManager.pendingOperationsCount.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = 0
    )
    /**
     * Shares the same WhileSubscribed(5000) policy as pendingOperationsCount and reads false until
     * SyncManager emits.
     */
    val isSyncing: StateFlow<Boolean> = syncManager.isSyncing.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    init {
        // Initial population of data streams
        fetchParties()
        // Summary totals load independently of the parties list; neither call waits for the other.
        fetchSummary()
    }

    /**
     * Fetches the parties list.
     *
     * @param forceRefresh Passed to the repository to force a refresh.
     */
    fun fetchParties(forceRefresh: Boolean = false) {
        // Without this, an older getParties collection could still write a stale list after a
        // refresh starts.
        partiesJob?.cancel()
        
        // Show loading state only if there is no cached data rendered on screen
        if (_uiState.value.parties.isEmpty()) {
            // On a refresh with parties already shown, isLoading is left as it is, so the list
            // stays visible with no spinner.
            _uiState.update { it.copy(isLoading = true) }
        }
        
        // Every emission of the repository flow is handled in turn, so a later Success replaces
        // the list and clears any earlier partiesError.
        partiesJob = viewModelScope.launch {
            khataRepository.getParties(forceRefresh).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                parties = result.data,
                                partiesError = null
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update { it.copy(isLoading = false) }
                        // Read after the update above, so the decision below is based on whether
                        // any parties are held at the moment the error arrives.
                        val currentState = _uiState.value
                        if (currentState.parties.isNotEmpty()) {
                            _actions.emit(KhataAction.ShowToast("Couldn't refresh. Showing saved data."))
                        } else {
                            // Shown only when nothing is on screen. For example, a first load that
                            // fails with a null exception message sets partiesError to "Failed to
                            // load parties".
                            _uiState.update { it.copy(partiesError = result.exception.message ?: "Failed to load parties") }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes gross receivable and payable summaries.
     */
    fun fetchSummary(forceRefresh: Boolean = false) {
        // Cancels the previous summary collection so two streams cannot interleave their totals.
        summaryJob?.cancel()
        summaryJob = viewModelScope.launch {
            khataRepository.getKhataSummary(forceRefresh).collect { result ->
                if (result is NetworkResult.Success) {
                    _uiState.update {
                        it.copy(
                            totalReceivable = result.data.first,
                            totalPayable = result.data.second
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads historical transactions list for a party.
     */
    fun fetchTransactions(partyId: String, forceRefresh: Boolean = false) {
        // Cancels the previous ledger collection, including one for a different party if
        // selectParty did not run first.
        transactionsJob?.cancel()

        // Show loading state only if there is no cached data rendered on screen
        if (_uiState.value.transactions.isEmpty()) {
            // The empty check looks at whatever ledger is in state; selectParty clears it
            // beforehand so a newly chosen party gets the spinner.
            _uiState.update { it.copy(isLoadingTransactions = true) }
        }
        
        transactionsJob = viewModelScope.launch {
            khataRepository.getTransactions(partyId, forceRefresh).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(
                                transactions = result.data,
                                isLoadingTransactions = false,
                                transactionsError = null
                            )
                        }
                    }
                    is NetworkResult.Error -> {
                        // As with parties, the toast or the inline error is chosen from the list
                        // held after the loading flag is cleared.
                        _uiState.update { it.copy(isLoadingTransactions = false) }
                        val currentState = _uiState.value
                        if (currentState.transactions.isNotEmpty()) {
                            _actions.emit(KhataAction.ShowToast("Couldn't refresh transactions. Showing saved data."))
                        } else {
                            _uiState.update { it.copy(transactionsError = result.exception.message ?: "Failed to load transactions") }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves new party details.
     */
    fun addParty(name: String, phone: String?, type: String) {
        // Set before the coroutine starts, so the UI sees the saving state immediately. It stays
        // true until a result arrives or resetSaveState runs.
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            // Save calls are not tracked in a Job, so repeated taps each start their own
            // independent save.
            khataRepository.addParty(name, phone, type).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveSuccess = true, saveError = null)
                        }
                        // isFromCache means the change was stored locally and is waiting for
                        // SyncManager, which also feeds pendingOperationsCount.
                        val msg = if (result.isFromCache) {
                            "Saved offline successfully · We'll sync it automatically"
                        } else {
                            "Saved successfully"
                        }
                        // The toast is emitted before SaveSuccess, and because emit suspends until
                        // collectors receive it, they see the two actions in that order.
                        _actions.emit(KhataAction.ShowToast(msg))
                        _actions.emit(KhataAction.SaveSuccess)

                        // Refresh background lists
                        fetchParties()
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveError = result.exception.message ?: "Failed to save party")
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves updated party details.
     */
    fun updateParty(id: String, name: String, phone: String?, type: String) {
        // Works like addParty, with one extra step: on success it also patches the selected party.
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            khataRepository.updateParty(id, name, phone, type).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveSuccess = true, saveError = null)
                        }
                        val msg = if (result.isFromCache) {
                            "Updated offline successfully · We'll sync it automatically"
                        } else {
                            "Updated successfully"
                        }
                        _actions.emit(KhataAction.ShowToast(msg))
                        _actions.emit(KhataAction.SaveSuccess)

                        // Refresh lists
                        fetchParties()

                        // Keep the selected party in sync with the updated one
                        if (_uiState.value.selectedParty?.id == id) {
                            // Replaced only when the edited party is the one open, so another
                            // party's detail view is not disturbed. The getPartyById stream
                            // started in selectParty may overwrite this value again with its next
                            // emission.
                            _uiState.update { it.copy(selectedParty = result.data) }
                        }
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveError = result.exception.message ?: "Failed to update party")
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes a party.
     */
    fun deleteParty(id: String) {
        // Delete does not touch isSaving or saveError, and a NetworkResult.Error produces no state
        // change or toast.
        viewModelScope.launch {
            khataRepository.deleteParty(id).collect { result ->
                if (result is NetworkResult.Success) {
                    val msg = if (result.isFromCache) {
                        "Deleted offline successfully · We'll sync it automatically"
                    } else {
                        "Deleted successfully"
                    }
                    _actions.emit(KhataAction.ShowToast(msg))
                    _actions.emit(KhataAction.DeleteSuccess)

                    // Refresh lists
                    fetchParties()
                    // The totals are reloaded alongside the list after a party is removed.
                    fetchSummary()
                }
            }
        }
    }

    /**
     * Saves a new credit or payment record.
     */
    fun addTransaction(partyId: String, type: String, amount: Double, note: String?, transactionDate: String) {
        // Uses the same isSaving, saveSuccess and saveError lifecycle as the party save methods.
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            khataRepository.addTransaction(partyId, type, amount, note, transactionDate).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveSuccess = true, saveError = null)
                        }
                        val msg = if (result.isFromCache) {
                            "Transaction saved offline · We'll sync it automatically"
                        } else {
                            "Transaction saved successfully"
                        }
                        _actions.emit(KhataAction.ShowToast(msg))
                        _actions.emit(KhataAction.SaveSuccess)

                        // Refresh ledger
                        fetchTransactions(partyId)
                        // After a ledger change, the parties list and the summary are reloaded as
                        // well as the transactions. Because the ledger is usually non-empty at
                        // this point, fetchTransactions keeps showing it without a spinner until
                        // the new data lands.
                        fetchParties()
                        fetchSummary()
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveError = result.exception.message ?: "Failed to save transaction")
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves changes to an existing transaction.
     */
    fun updateTransaction(id: String, partyId: String, type: String, amount: Double, note: String?, transactionDate: String) {
        // Works like addTransaction, but passes the transaction id so the existing record is
        // changed in place.
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            khataRepository.updateTransaction(id, partyId, type, amount, note, transactionDate).collect { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveSuccess = true, saveError = null)
                        }
                        val msg = if (result.isFromCache) {
                            "Transaction updated offline · We'll sync it automatically"
                        } else {
                            "Transaction updated successfully"
                        }
                        _actions.emit(KhataAction.ShowToast(msg))
                        _actions.emit(KhataAction.SaveSuccess)

                        // Refresh ledger
                        fetchTransactions(partyId)
                        fetchParties()
                        fetchSummary()
                    }
                    is NetworkResult.Error -> {
                        _uiState.update {
                            it.copy(isSaving = false, saveError = result.exception.message ?: "Failed to update transaction")
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes a transaction and refreshes the ledger and summaries.
     */
    fun deleteTransaction(id: String, partyId: String) {
        // As with deleteParty, only Success is handled; failures leave state and actions
        // untouched.
        viewModelScope.launch {
            khataRepository.deleteTransaction(id).collect { result ->
                if (result is NetworkResult.Success) {
                    val msg = if (result.isFromCache) {
                        "Transaction deleted offline · We'll sync it automatically"
                    } else {
                        "Transaction deleted successfully"
                    }
                    _actions.emit(KhataAction.ShowToast(msg))
                    _actions.emit(KhataAction.DeleteSuccess)

                    // Refresh ledger
                    fetchTransactions(partyId)
                    fetchParties()
                    fetchSummary()
                }
            }
        }
    }

    /**
     * Updates the search query.
     */
    fun onSearchQueryChanged(query: String) {
        // Only stores the text; this class does no filtering on it.
        _uiState.update { it.copy(searchQuery = query) }
    }

    /**
     * Binds active party selection and populates history entries.
     */
    fun selectParty(party: KhataParty?) {
        // Cancelling first stops the previous party's getPartyById and transactions streams from
        // overwriting the new selection. Transactions are cleared before fetchTransactions runs so
        // that its empty-list check turns the loading indicator on instead of leaving the old
        // party's ledger on screen.
        selectedPartyJob?.cancel()
        // Cancelled here as well as inside fetchTransactions so that a null selection also stops
        // the old ledger stream.
        transactionsJob?.cancel()
        
        // Reset transaction state when switching views
        _uiState.update { it.copy(selectedParty = party, transactions = emptyList(), transactionsError = null) }
        // For a null party, the selection and ledger are simply cleared and no new streams start.
        if (party != null) {
            fetchTransactions(party.id)
            // Each value from getPartyById is stored directly as selectedParty, so later changes
            // to that party reach the detail view until another selection cancels this job.
            selectedPartyJob = viewModelScope.launch {
                khataRepository.getPartyById(party.id).collect { updatedParty ->
                    _uiState.update { it.copy(selectedParty = updatedParty) }
                }
            }
        }
    }

    /**
     * Sets the selected transaction.
     */
    fun selectTransaction(transaction: KhataTransaction?) {
        // Plain assignment with no loading or fetching; null clears the selection.
        _uiState.update { it.copy(selectedTransaction = transaction) }
    }

    /**
     * Resets save flags.
     */
    fun resetSaveState() {
        // The save methods set saveSuccess to true but never back to false, so a later form would
        // still see the old success unless this is called.
        _uiState.update { it.copy(isSaving = false, saveSuccess = false, saveError = null) }
    }
}
