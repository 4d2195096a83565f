/*
 * Fetches one party's transactions from the API service by party id and returns the raw Retrofit
 * response.
 */
package store.baniyas.features.khata.repository

import retrofit2.Response
import store.baniyas.data.remote.dto.KhataTransactionDto

internal suspend fun KhataRepositoryImpl.requestTransactions(partyId: String): Response<List<KhataTransactionDto>> {
    return apiService.getKhataTransactions(partyId)
}
