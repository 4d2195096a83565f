/*
 * Builds dashboard info by calling the dashboard API, caching the response locally and emitting
 * it, all on the IO dispatcher. When the call fails, a cached record must exist. Its subscription
 * and user fields are reused, while the product count, category count and both balance totals are
 * recomputed from local tables. Without a cached record, the failure's exception is emitted
 * instead.
 */
package store.baniyas.features.home.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.dao.CategoryDao
import store.baniyas.data.local.dao.DashboardInfoDao
import store.baniyas.data.local.dao.KhataTransactionDao
import store.baniyas.data.local.dao.ProductDao
import store.baniyas.data.local.entity.DashboardInfoEntity
import store.baniyas.features.home.model.DashboardInfo

@Singleton
class HomeRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
    private val productDao: ProductDao,
    private val categoryDao: CategoryDao,
    private val dashboardInfoDao: DashboardInfoDao,
    private val khataTransactionDao: KhataTransactionDao
) : HomeRepository {
    /**
     * This is a cold flow, so the API call, the cache write and any fallback computation run again
     * on every collection.
     */
    override fun getDashboard(): Flow<NetworkResult<DashboardInfo>> = flow {
        // Try network first
        when (val result = safeApiCall { apiService.getDashboard() }) {
            is NetworkResult.Success -> {
                // The response wraps its payload in a nested data field. A null plan is stored and
                // emitted as TRIAL, so the cache and the emitted value hold the same plan.
                val dashboardData = result.data.data
                
                // Cache dashboard info
                dashboardInfoDao.insertDashboardInfo(
                    DashboardInfoEntity(
                        totalProducts = dashboardData.totalProducts,
                        totalCategories = dashboardData.totalCategories,
                        subscriptionStatus = dashboardData.subscriptionStatus,
                        subscriptionPlan = dashboardData.subscriptionPlan ?: "TRIAL",
                        trialDaysRemaining = dashboardData.trialDaysRemaining,
                        userName = dashboardData.userName,
                        totalLenaHai = dashboardData.totalLenaHai,
                        totalDenaHai = dashboardData.totalDenaHai
                    )
                )

                // Emitted only after the cache write returns, so a later offline fallback sees
                // these subscription and user values.
                emit(NetworkResult.Success(DashboardInfo(
                    totalProducts = dashboardData.totalProducts,
                    totalCategories = dashboardData.totalCategories,
                    subscriptionStatus = dashboardData.subscriptionStatus,
                    subscriptionPlan = dashboardData.subscriptionPlan ?: "TRIAL",
                    trialDaysRemaining = dashboardData.trialDaysRemaining,
                    userName = dashboardData.userName,
                    totalLenaHai = dashboardData.totalLenaHai,
                    totalDenaHai = dashboardData.totalDenaHai
                )))
            }
            is NetworkResult.Error -> {
                // Fallback to cached data if network fails
                val cachedInfo = dashboardInfoDao.getDashboardInfo()
                // The cached record only supplies subscription and user fields. Its stored counts
                // and totals are ignored in favour of live local data.
                if (cachedInfo != null) {
                    // Calculate real offline stats
                    val totalProducts = productDao.getProductsCount()
                    val totalCategories = categoryDao.getCategoriesCount()

                    // Calculate Khata balances offline
                    val allTransactions = khataTransactionDao.getTransactions()
                    // Net balance per partyId, accumulated across every stored transaction.
                    val partyBalances = mutableMapOf<String, Double>()
                    
                    for (tx in allTransactions) {
                        // GAVE adds the amount and every other type subtracts it. For example,
                        // GAVE 500 followed by another type of 200 for one party nets +300.
                        val amount = if (tx.type == "GAVE") tx.amount else -tx.amount
                        partyBalances[tx.partyId] = (partyBalances[tx.partyId] ?: 0.0) + amount
                    }

                    // Positive nets sum into lena, negative nets sum into dena by magnitude, and
                    // zero nets go into neither. For example, nets of +300 and -150 give 300 and
                    // 150.
                    var localLenaHai = 0.0
                    var localDenaHai = 0.0
                    for (balance in partyBalances.values) {
                        if (balance > 0) {
                            localLenaHai += balance
                        } else if (balance < 0) {
                            localDenaHai += kotlin.math.abs(balance)
                        }
                    }

                    // The offline result is reported as Success, so callers cannot tell it from a
                    // fresh response by its type alone.
                    emit(NetworkResult.Success(DashboardInfo(
                        totalProducts = totalProducts,
                        totalCategories = totalCategories,
                        subscriptionStatus = cachedInfo.subscriptionStatus,
                        subscriptionPlan = cachedInfo.subscriptionPlan,
                        trialDaysRemaining = cachedInfo.trialDaysRemaining,
                        userName = cachedInfo.userName,
                        totalLenaHai = localLenaHai,
                        totalDenaHai = localDenaHai
                    )))
                } else {
                    // With no cache and no network, the original failure passes through unchanged.
                    emit(NetworkResult.Error(result.exception))
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}
