/*
 * Fetches the party list from the API service as a raw Retrofit response.
 */
package store.baniyas.features.khata.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.KhataPartyDto

internal suspend fun KhataRepositoryImpl.requestParties(): Response<List<KhataPartyDto>> {
    return apiService.getKhataParties()
}
