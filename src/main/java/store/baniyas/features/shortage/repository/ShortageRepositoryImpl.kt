package store.baniyas.features.shortage.repository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import store.baniyas.core.network.ApiService
import store.baniyas.core.network.NetworkResult
import store.baniyas.core.network.safeApiCall
import store.baniyas.data.local.dao.ShortageItemDao
import store.baniyas.data.local.entity.ShortageItemEntity
import store.baniyas.data.remote.dto.ShortageItemDto
import store.baniyas.data.remote.dto.ShortageItemRequestDto
import store.baniyas.features.shortage.model.ShortageItem

@Singleton
class ShortageRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
    private val shortageItemDao: ShortageItemDao
): ShortageRepository {

    /**
     * The network fetch runs on every call. forceRefresh only decides whether a fetch error is
     * sent.
     */
    override fun getShortageItems(forceRefresh: Boolean): Flow<NetworkResult<List<ShortageItem>>> = channelFlow {
        launch { // Database Stream
            // The DAO stream does not complete on its own, so this channelFlow stays open until
            // the collector cancels. Every database change, including the optimistic writes in the
            // other methods, is sent here as Success.
            shortageItemDao.getShortageItemsFlow().collect { dbList -> send(NetworkResult.Success(dbList.map{it.toDomain()})) }
        }
        launch { // API Sync
            val apiResult = safeApiCall { apiService.getShortageItems(null) }
            when (apiResult) {
                is NetworkResult.Success -> {
                    val dItems = apiResult.data.map { it.toDomain() }
                    val eItems = dItems.map { ShortageItemEntity.fromDomain(it) }
                    // The fresh list reaches the UI only through the database stream above.
                    shortageItemDao.refreshShortageItems(eItems)
                }
                is NetworkResult.Error -> {
                    // Only surface the error when a refresh was requested or there is nothing cached to show
                    val currentDbItems = shortageItemDao.getShortageItems()
                    val isCacheEmpty = currentDbItems.isEmpty()
                    if (forceRefresh || isCacheEmpty) {
                        send(NetworkResult.Error(apiResult.exception))
                    }
                }
            }
        }
    }.flowOn(Dispatchers.IO)
    override fun addShortageItem(name: String, quantity: String?, notes: String?): Flow<NetworkResult<ShortageItem>> = flow<NetworkResult<ShortageItem>> {
        // --- START OF OPTIMISTIC UI UPDATE ---

        // 1. Store a temporary item and emit it to the UI immediately for a fast response.
        val tempId = "temp_${UUID.randomUUID()}"
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
        val temporaryItem = ShortageItem(
            id = tempId, userId = "", name = name, quantity = quantity,
            isCompleted = false, notes = notes,
            createdAt = formatter.format(Date()), updatedAt = formatter.format(Date())
        )
        shortageItemDao.insertShortageItem(ShortageItemEntity.fromDomain(temporaryItem))
        emit(NetworkResult.Success(temporaryItem))

        // 2. Launch a coroutine in the background to perform the actual network call.
        val call = CoroutineScope(Dispatchers.IO).async {
            // This call runs in its own scope, so it continues if the flow's collector is
            // cancelled.
            val requestDto = ShortageItemRequestDto(
                name = name,
                quantity = quantity,
                isCompleted = false,
                notes = notes
            )
            val result = safeApiCall { apiService.addShortageItem(requestDto) }

            when (result) {
                is NetworkResult.Success -> {
                    // 3. If API call is successful, replace our temporary item with the real one from the server.
                    shortageItemDao.deleteShortageItemById(tempId)
                    // The temporary row is deleted before the server row is inserted, so the list
                    // never shows both copies.
                    shortageItemDao.insertShortageItem(ShortageItemEntity.fromDomain(result.data.toDomain()))
                    // We don't need to emit to the UI, because the stream from getShortageItems will update it.
                }
                // A failed add takes its temporary row away again: the server holds no such item.
                is NetworkResult.Error -> shortageItemDao.deleteShortageItemById(tempId)
            }
            result
        }
        // The flow waits for the call, so a failure reaches the collector after the temporary item.
        (call.await() as? NetworkResult.Error)?.let { emit(it) }
        // --- END OF OPTIMISTIC UI UPDATE ---

    }.flowOn(Dispatchers.IO)

    override fun updateShortageItem(
        id: String,
        name: String?,
        quantity: String?,
        isCompleted: Boolean?,
        notes: String?
    ): Flow<NetworkResult<ShortageItem>> = flow<NetworkResult<ShortageItem>> {
        // --- START OF OPTIMISTIC UI UPDATE ---

        // 1. Optimistically update the database item so the stream updates the UI immediately.
        val currentItemInCache = shortageItemDao.getShortageItemById(id)
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        // Each field falls back to the cached value when its argument is null, then to "" or false
        // when nothing is cached. Null therefore means "keep as is", e.g. name = null with cached
        // "Milk" keeps "Milk", and no field can be set to null through this call.
        val optimisticallyUpdatedItem = ShortageItem(
            id = id,
            userId = currentItemInCache?.userId ?: "",
            name = name ?: currentItemInCache?.name ?: "",
            quantity = quantity ?: currentItemInCache?.quantity,
            isCompleted = isCompleted ?: currentItemInCache?.isCompleted ?: false,
            notes = notes ?: currentItemInCache?.notes,
            createdAt = currentItemInCache?.createdAt ?: "",
            updatedAt = formatter.format(Date())
        )
        shortageItemDao.insertShortageItem(ShortageItemEntity.fromDomain(optimisticallyUpdatedItem))

        // 2. Emit the updated item to the UI immediately.
        emit(NetworkResult.Success(optimisticallyUpdatedItem))

        // 3. Launch a background coroutine for the network call.
        val call = CoroutineScope(Dispatchers.IO).async {
            // The request is built from the merged values, not the raw arguments, so the server
            // receives every field.
            val requestDto = ShortageItemRequestDto(
                name = optimisticallyUpdatedItem.name,
                quantity = optimisticallyUpdatedItem.quantity,
                isCompleted = optimisticallyUpdatedItem.isCompleted,
                notes = optimisticallyUpdatedItem.notes
            )
            val result = safeApiCall { apiService.updateShortageItem(id, requestDto) }

            when (result) {
                is NetworkResult.Success -> {
                    // 4. If API succeeds, update the DB with the final version from the server.
                    shortageItemDao.insertShortageItem(ShortageItemEntity.fromDomain(result.data.toDomain()))
                }
                // A failed update puts the cached item back as it was, the server having kept it.
                is NetworkResult.Error -> currentItemInCache?.let { shortageItemDao.insertShortageItem(it) }
            }
            result
        }
        // The flow waits for the call, so a failure reaches the collector after the optimistic item.
        (call.await() as? NetworkResult.Error)?.let { emit(it) }
        // --- END OF OPTIMISTIC UI UPDATE ---
    }.flowOn(Dispatchers.IO)

    override fun deleteShortageItem(id: String): Flow<NetworkResult<ShortageItem>> = flow {
        // --- START OF OPTIMISTIC UI UPDATE ---

        // 1. Remove the cached item and emit it to the UI immediately.
        val cachedItem = shortageItemDao.getShortageItemById(id)
        // When the item isn't cached, nothing is emitted, but the server delete below still runs.
        if (cachedItem != null) {
            shortageItemDao.deleteShortageItemById(id)
            emit(NetworkResult.Success(cachedItem.toDomain()))
        }

        // 2. Launch a coroutine in the background for the network call.
        CoroutineScope(Dispatchers.IO).launch {
            // A failed delete puts the removed row back, as the item is still on the server.
            val result = safeApiCall { apiService.deleteShortageItem(id) }
            if (result is NetworkResult.Error) cachedItem?.let { shortageItemDao.insertShortageItem(it) }
        }
        // --- END OF OPTIMISTIC UI UPDATE ---
    }.flowOn(Dispatchers.IO)

    private fun ShortageItemDto.toDomain(): ShortageItem {
        return ShortageItem(
            id = this.id,
            userId = this.userId,
            name = this.name,
            quantity = this.quantity,
            isCompleted = this.isCompleted,
            notes = this.notes,
            createdAt = this.createdAt,
            updatedAt = this.updatedAt
        )
    }
}
