package store.baniyas.features.khata.repository

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.entity.KhataTransactionEntity
import store.baniyas.features.khata.model.KhataTransaction

internal suspend fun ProducerScope<NetworkResult<List<KhataTransaction>>>.loadTransactions(
    partyId: String?,
    repository: KhataRepositoryImpl,
    forceRefresh: Boolean,
) {
    // Collect from source of truth (Database) for UI updates
    launch {
        val localFlow =
            if (partyId != null) {
                repository.khataTransactionDao.getTransactionsForPartyFlow(partyId)
            } else {
                repository.khataTransactionDao.getTransactionsFlow()
            }
        // Each database change, including the refresh below, re-emits the whole list.
        localFlow.collect { entities ->
            send(NetworkResult.Success(entities.map { it.toDomain() }))
        }
    }

    // Decide if we need to fetch from network (SWR)
    val currentLocal =
        if (partyId != null) {
            repository.khataTransactionDao.getTransactionsForParty(partyId)
        } else {
            repository.khataTransactionDao.getTransactions()
        }

    // The network is skipped when cached rows exist and no refresh is forced; an empty cache
    // triggers a fetch. The server lists transactions only per party, so a null partyId reads
    // local rows only.
    val shouldFetch = forceRefresh || currentLocal.isEmpty()

    if (shouldFetch && partyId != null) {
        launch {
            val result = safeApiCall { repository.requestTransactions(partyId) }
            when (result) {
                is NetworkResult.Success -> {
                    // Fetched rows are not sent from here; writing them to the database makes the
                    // collector above emit them.
                    val entities =
                        result.data.map { dto ->
                            KhataTransactionEntity.fromDomain(
                                with(repository) { dto.toDomain() },
                            )
                        }
                    if (partyId != null) {
                        repository.khataTransactionDao.refreshTransactionsForParty(partyId, entities)
                    } else {
                        repository.khataTransactionDao.refreshTransactions(entities)
                    }
                }

                is NetworkResult.Error -> {
                    // Only failures reach the channel from this branch; the database collector
                    // keeps emitting afterwards.
                    send(NetworkResult.Error(result.exception))
                }
            }
        }
    }
}
