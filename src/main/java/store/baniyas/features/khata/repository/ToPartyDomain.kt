/*
 * Maps a flow of stored parties that may be missing to domain parties, and passes null emissions
 * through as null.
 */
package store.baniyas.features.khata.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import store.baniyas.data.local.entity.KhataPartyEntity
import store.baniyas.features.khata.model.KhataParty

internal fun Flow<KhataPartyEntity?>.toPartyDomain(): Flow<KhataParty?> =
    map { entity -> entity?.toDomain() }
