/*
 * Declares the contract for khata parties and their transactions, where every read, create, update
 * and delete is returned as a Flow, and all but the single-party lookup are wrapped in
 * NetworkResult.
 */
package store.baniyas.features.khata.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.khata.model.KhataParty
import store.baniyas.features.khata.model.KhataTransaction

interface KhataRepository {
    fun getParties(forceRefresh: Boolean = false): Flow<NetworkResult<List<KhataParty>>>
    /**
     * Unlike the other calls, this flow carries a nullable party with no NetworkResult wrapper.
     */
    fun getPartyById(id: String): Flow<KhataParty?>
    fun addParty(name: String, phone: String?, type: String): Flow<NetworkResult<KhataParty>>
    fun updateParty(id: String, name: String, phone: String?, type: String): Flow<NetworkResult<KhataParty>>
    fun deleteParty(id: String): Flow<NetworkResult<KhataParty>>

    fun getTransactions(partyId: String?, forceRefresh: Boolean = false): Flow<NetworkResult<List<KhataTransaction>>>
    /**
     * Type and transactionDate are plain strings, so this contract does not check their format.
     */
    fun addTransaction(partyId: String, type: String, amount: Double, note: String?, transactionDate: String): Flow<NetworkResult<KhataTransaction>>
    fun updateTransaction(id: String, partyId: String, type: String, amount: Double, note: String?, transactionDate: String): Flow<NetworkResult<KhataTransaction>>
    fun deleteTransaction(id: String): Flow<NetworkResult<KhataTransaction>>

    /**
     * Delivers two Double totals as a Pair, whose order callers and implementation must agree on.
     */
    fun getKhataSummary(forceRefresh: Boolean = false): Flow<NetworkResult<Pair<Double, Double>>>
}
