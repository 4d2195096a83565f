/*
 * Exposes the dashboard as a flow of network results that wrap dashboard info.
 */
package store.baniyas.features.home.repository

import kotlinx.coroutines.flow.Flow
import store.baniyas.core.network.NetworkResult
import store.baniyas.features.home.model.DashboardInfo

interface HomeRepository {
    fun getDashboard(): Flow<NetworkResult<DashboardInfo>>
}
