/*
 * Refreshes the local party table from the server and keeps the rows that still carry unsynced
 * local changes; on failure it sends the error to the producer instead.
 */
package store.baniyas.features.khata.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.entity.KhataPartyEntity
import store.baniyas.features.khata.model.KhataParty

internal suspend fun KhataRepositoryImpl.syncParties(channelScope: ProducerScope<NetworkResult<List<KhataParty>>>) {
    when (val response = safeApiCall { requestParties() }) {
        is NetworkResult.Success -> {
            val entities = response.data.map { dto -> KhataPartyEntity.fromDomain(dto.toDomain()) }
            // A party counts as protected if the party itself or any of its transactions is
            // unsynced; the set union merges any party id that appears in both sources.
            val unsyncedPartyIdsFromTransactions = khataTransactionDao.getPartyIdsWithUnsyncedTransactions().toSet()
            // Parties with unsynced local changes are passed to the refresh as protected
            val protectedPartyIds = khataPartyDao.getUnsyncedPartyIds().toSet() +
                unsyncedPartyIdsFromTransactions
            khataPartyDao.refreshParties(entities, protectedPartyIds)
        }
        is NetworkResult.Error -> channelScope.send(NetworkResult.Error(response.exception))
    }
}
