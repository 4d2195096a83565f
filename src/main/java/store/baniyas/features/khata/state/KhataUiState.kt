/*
 * Immutable snapshot of the khata screen: the party list with its search text, the chosen party's
 * transactions, save progress and receivable/payable totals, each area with its own flags and
 * nullable error.
 */
package store.baniyas.features.khata.state

import store.baniyas.features.khata.model.KhataParty
import store.baniyas.features.khata.model.KhataTransaction

/**
 * All defaults give an idle, empty state with zero totals and nothing selected.
 */
data class KhataUiState(
    val isLoading: Boolean = false,
    val parties: List<KhataParty> = emptyList(),
    val searchQuery: String = "",
    val partiesError: String? = null,
    val selectedParty: KhataParty? = null,
    val transactions: List<KhataTransaction> = emptyList(),
    val isLoadingTransactions: Boolean = false,
    val transactionsError: String? = null,
    val isSaving: Boolean = false,
    val saveSuccess: Boolean = false,
    val saveError: String? = null,
    val totalReceivable: Double = 0.0,
    val totalPayable: Double = 0.0,
    val selectedTransaction: KhataTransaction? = null
)
