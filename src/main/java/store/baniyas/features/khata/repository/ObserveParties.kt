/*
 * Forwards every list the local party flow emits into the producer as a success, with each stored
 * row converted to a domain party.
 */
package store.baniyas.features.khata.repository

import kotlinx.coroutines.channels.ProducerScope
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.khata.model.KhataParty

internal suspend fun KhataRepositoryImpl.observeParties(scope: ProducerScope<NetworkResult<List<KhataParty>>>) {
    khataPartyDao.getPartiesFlow().collect { parties ->
        scope.send(NetworkResult.Success(parties.map { entity -> entity.toDomain() }))
    }
}
