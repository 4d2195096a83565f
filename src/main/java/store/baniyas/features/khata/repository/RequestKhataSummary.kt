/*
 * Fetches the khata summary from the API service and returns the raw Retrofit response unwrapped.
 */
package store.baniyas.features.khata.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.KhataSummaryResponseDto

internal suspend fun KhataRepositoryImpl.requestKhataSummary(): Response<KhataSummaryResponseDto> {
    return apiService.getKhataSummary()
}
